/*
 * Plain holder for one member entry: group name, person id and tag. Each starts as an empty
 * string, so the getters return null only if a setter stores null.
 */
package mqtt.tracking;

public class TrackingInfo {
    private String groupName = "";
    private String personId = "";
    private String tag = "";

    public String getGroupName() {
        return groupName;
    }
    public String getPersonId() {
        return personId;
    }
    public String getTag() {
        return tag;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
