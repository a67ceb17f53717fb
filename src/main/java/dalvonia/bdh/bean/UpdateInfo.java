package dalvonia.bdh.bean;

import java.io.Serializable;

/**
 * What the update screen shows and where the update comes from; travels as an intent extra.
 */
public class UpdateInfo implements Serializable {
    private String description;
    private String marketPackage;
    private String url;
    private String downloadLink;
    private String notice;
    private String version;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMarketPackage() {
        return this.marketPackage;
    }

    public void setMarketPackage(String marketPackage) {
        this.marketPackage = marketPackage;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadLink() {
        return this.downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
