/*
 * Holds the five text fields of one ad. The fields are private and have no setters, so values
 * arrive through a deserializer such as Gson, as the test's saveAds shows, and are read back
 * through the getters.
 */
package ir.velnotec.mytv;

/**
 * One in-house ad as AdsManager saves it in its preferences.
 */
public class AdsModel {

    private String id;
    private String title;
    private String description;
    private String image_url;
    private String redirect_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }
}
