/*
 * Immutable slide: an image URL, an action type and value, an optional linked Channel, and a start
 * timestamp and duration, both kept as strings.
 */
package ir.velnotec.mytv.models;

public class Slide {

    private String ID;
    private String actionType;
    private String actionValue;
    private String Duration_Sec;
    private String start_timestamp;
    private String imageUrl;
    private Channel channelInfo;

    /**
     * The constructor argument order differs from the field order: imageUrl follows ID,
     * channelInfo comes before start_timestamp, and Duration_Sec is last.
     */
    public Slide(String ID, String imageUrl, String actionType,
                 String actionValue, Channel channelInfo, String start_timestamp, String Duration_Sec) {
        this.ID = ID;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.actionValue = actionValue;
        this.channelInfo = channelInfo;
        this.start_timestamp = start_timestamp;
        this.Duration_Sec = Duration_Sec;
    }

    public String getID() {
        return ID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public Channel getChannelInfo() {
        return channelInfo;
    }
    /**
     * Returns the raw string as stored, with no parsing, so callers convert it to a number
     * themselves.
     */
    public String getstart_timestamp() {
        return start_timestamp;
    }

    public String getDuration_Sec() {
        return Duration_Sec;
    }

}
