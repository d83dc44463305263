package unnamed;

/**
 * A plain data holder. Only thumbnailUrl is public, and the other fields are package-private. The
 * no-arg constructor leaves the strings null, the counts 0 and selected false.
 */
public class ProjectItem {
    public String thumbnailUrl;
    String tag, objectId, projectName, date, fileUrl, fileName, author, description;
    int rank, downloadCount;
    boolean selected = false;

    public ProjectItem() { }

    /**
     * The argument order differs from the field order. objectId, downloadCount and rank come
     * first, and tag and selected come last, so callers must match it position by position.
     */
    public ProjectItem(String objectId, int downloadCount, int rank, String projectName, String date,
                       String thumbnailUrl, String author, String description, String fileUrl, String fileName, String tag, boolean selected) {
        this.objectId = objectId;
        this.downloadCount = downloadCount;
        this.rank = rank;
        this.projectName = projectName;
        this.date = date;
        this.thumbnailUrl = thumbnailUrl;
        this.author = author;
        this.description = description;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.tag = tag;
        this.selected = selected;
    }


    public boolean isSelected() {
        return selected;
    }

    public String getTag() {
        return this.tag;
    }
    public String getFileUrl() {
        return this.fileUrl;
    }
    public String getFileName() {
        return this.fileName;
    }
    public String getObjectId() {
        return this.objectId;
    }
    public int getDownloadCount() {
        return this.downloadCount;
    }
    public int getRank() {
        return this.rank;
    }
    public String getProjectName() {
        return this.projectName;
    }
    public String getDate() {
        return this.date;
    }
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }
    public String getAuthor() { return this.author; }
}
