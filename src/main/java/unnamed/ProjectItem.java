package unnamed;

/**
 * A plain data holder. Only thumbnailUrl is public, and the other fields are package-private. The
 * no-arg constructor leaves the strings null, the counts 0 and open false.
 */
public class ProjectItem {
    public String thumbnailUrl;
    String projectId, date, objectId, projectName, author, description, apkUrl, userEmail;
    int rank, downloadCount;
    boolean open = false;

    public ProjectItem() { }

    /**
     * The argument order differs from the field order. date, downloadCount and rank come
     * first, and projectId and open come last, so callers must match it position by position.
     */
    public ProjectItem(String date, int downloadCount, int rank, String objectId, String projectName,
                       String thumbnailUrl, String apkUrl, String userEmail, String author, String description, String projectId, boolean open) {
        this.date = date;
        this.downloadCount = downloadCount;
        this.rank = rank;
        this.objectId = objectId;
        this.projectName = projectName;
        this.thumbnailUrl = thumbnailUrl;
        this.apkUrl = apkUrl;
        this.userEmail = userEmail;
        this.author = author;
        this.description = description;
        this.projectId = projectId;
        this.open = open;
    }


    public boolean isOpen() {
        return open;
    }

    public String getProjectId() {
        return this.projectId;
    }
    public String getAuthor() {
        return this.author;
    }
    public String getDescription() {
        return this.description;
    }
    public String getDate() {
        return this.date;
    }
    public int getDownloadCount() {
        return this.downloadCount;
    }
    public int getRank() {
        return this.rank;
    }
    public String getObjectId() {
        return this.objectId;
    }
    public String getProjectName() {
        return this.projectName;
    }
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }
    public String getApkUrl() { return this.apkUrl; }
}
