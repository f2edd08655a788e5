/*
 * Mutable holder for one entry: its own id, the mainID it belongs under, and url, type and quality
 * strings. All are set by the constructor and can be changed through the setters.
 */
package ir.velnotec.mytv.models;

public class AssignmentUserModel {

    private String id;
    private String mainID;
    private String url;
    private String type;
    private String quality;

    /**
     * The argument order differs from the field order: mainID comes before id, and quality comes
     * before type and url. Swapping these arguments mixes up the values without any error.
     */
    public AssignmentUserModel(String mainID, String id, String quality, String type, String url) {
        this.mainID = mainID;
        this.id = id;
        this.quality = quality;
        this.type = type;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getmainID() {
        return mainID;
    }

    public String geturl() {
        return url;
    }

    public String gettype() {
        return type;
    }

    public String getquality() {
        return quality;
    }


    public void setid(String id) {
        this.id = id;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public void settype(String type) {
        this.type = type;
    }

    public void setquality(String quality) {
        this.quality = quality;
    }

    public void setmainID(String mainID) {
        this.mainID = mainID;
    }
}
