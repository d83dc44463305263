/*
 * Holds one project's display data (name, date, object id, thumbnail path and an integer type) as
 * a plain mutable record, and the no-argument constructor leaves every field null or zero.
 */
package unnamed;

public class ProjectInfo {
	public int type;
	public String projectName;
	public String date;
	/**
	 * Package access only, so outside this package the id can be read through getObjectId but set
	 * only by the five-argument constructor.
	 */
	String objectId;
	public String thumbnailPath;

	public ProjectInfo(){ }

	public ProjectInfo(String name,String datePublished,String projectId, String thumbnailURL, int rawType){
		this.projectName = name;
		this.date = datePublished;
		this.objectId = projectId;
		this.thumbnailPath = thumbnailURL;
		this.type = rawType;
	}

	public String getObjectId(){
		return objectId;
	}

	public String getDate(){
		return date;
	}

	public void setDate(String inputDate){
		this.date = inputDate;
	}

	public String getThumbnailPath(){
		return thumbnailPath;
	}
}
