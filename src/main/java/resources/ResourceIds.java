/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package resources;

/**
* Resource id constant.
*/
public final class ResourceIds {
    
    public static final int resourceId  
                            = 2131297335;
    
    }
