/*
 * Plain data for one channel. Every field is a String that defaults to empty, so an object parsed
 * without some key still holds non-null values there. Flags such as is_gl and wplayer are text and
 * are compared as strings like "1". The sixteen-argument constructor follows the database column
 * order, and Serializable lets a whole Channel travel in an Intent or Bundle.
 */
package ir.velnotec.mytv.models;

import java.io.Serializable;

public class Channel implements Serializable {

    public String category_name = "";
    public String channel_id = "";
    public String channel_name = "";
    public String channel_image = "";
    public String channel_url = "";
    public String channel_description = "";
    public String is_gl = "";
    public String gl_name = "";
    public String origin = "";
    public String is_vpn = "";
    public String is_IRIB = "";
    public String wplayer = "";
    public String agent = "";
    public String is_epg = "";
    public String epg_url = "";
    public String epg_date = "";

    public Channel() {
    }

    /**
     * Only channel_id is set and the rest keep their empty defaults, which is enough for id-based
     * calls such as RemoveFav.
     */
    public Channel(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Arguments follow the DatabaseHandlerFavorite column order. Swapping two arguments still
     * compiles but puts values in the wrong fields.
     */
    public Channel(String category_name, String channel_id, String channel_name, String channel_image,
                   String channel_url, String channel_description, String is_gl, String gl_name,
                   String origin, String is_vpn, String is_IRIB, String wplayer, String agent,
                   String is_epg, String epg_url, String epg_date) {
        this.category_name = category_name;
        this.channel_id = channel_id;
        this.channel_name = channel_name;
        this.channel_image = channel_image;
        this.channel_url = channel_url;
        this.channel_description = channel_description;
        this.is_gl = is_gl;
        this.gl_name = gl_name;
        this.origin = origin;
        this.is_vpn = is_vpn;
        this.is_IRIB = is_IRIB;
        this.wplayer = wplayer;
        this.agent = agent;
        this.is_epg = is_epg;
        this.epg_url = epg_url;
        this.epg_date = epg_date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public String getChannel_description() {
        return channel_description;
    }

    /**
     * These lowercase getter names follow the field names as written. is_epg, epg_url and epg_date
     * have no getters.
     */
    public String getis_gl() {
        return is_gl;
    }

    public String getgl_name() {
        return gl_name;
    }

    public String getorigin() {
        return origin;
    }

    public String getis_vpn() {
        return is_vpn;
    }

    public String getis_IRIB() {
        return is_IRIB;
    }

    public String getwplayer() {
        return wplayer;
    }

    public String getagent() {
        return agent;
    }
}
