/*
 * Mutable holder pairing a String name with an int value; its fields are package-private and also
 * reachable through getters, setters and constructors.
 */
package app.mqtt;

public class KeyValue {
    String name;
    int value;

    public KeyValue() {
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int sentValue) {
        this.value = sentValue;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String sentName) {
        this.name = sentName;
    }


    /**
     * Sets both fields at once; the no-argument constructor leaves name null and value 0.
     */
    public KeyValue(String sentName, int sentValue) {
        this.name = sentName;
        this.value = sentValue;
    }

    public KeyValue(int sentVlue, String sentName, int sentVlue1) {
        this.name = sentName;
        this.value = sentVlue1;
    }

    public void setId(int id) {
    }
}
