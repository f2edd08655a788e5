/*
 * Immutable description of one channel button: its ids, title, link, sort position, and the
 * referer, origin and language strings that go with the link.
 */
package ir.velnotec.mytv.models;

public class ButtonData {
    private int ID;
    private int channel_id;
    private String title;
    private String channel_url;
    private int sort;
    private String referer;
    private String origin;
    private String lang;


    /**
     * The parameters put lang before origin, unlike the field order, so callers must pass the
     * language seventh and the origin last; both are Strings, so a swap is not caught.
     */
    public ButtonData(int ID, int channel_id, String title, String channel_url, int sort,String referer, String lang,String origin) {
        this.ID = ID;
        this.channel_id = channel_id;
        this.title = title;
        this.channel_url = channel_url;
        this.sort = sort;
        this.referer = referer;
        this.lang = lang;
        this.origin = origin;
    }

    public int getId() {
        return ID;
    }

    public int getChannelId() {
        return channel_id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return channel_url;
    }


    public int getSort() {
        return sort;
    }
    public String getReferer() {
        return referer;
    }
    public String getorigin() {
        return origin;
    }


    public String getLang() {
        return lang;
    }
}
