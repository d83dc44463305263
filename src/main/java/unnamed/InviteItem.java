/*
 * Plain holder for one invite row: object id, invited media id, login date, email, rewarded flag
 * and reward kind. Fields default to empty strings and false. The adapter reads mediaId through
 * package access, as it has no getter.
 */
package unnamed;

public class InviteItem
{
	String mediaId = "";

	String loginDate = "";
	String email = "";

	public InviteItem ()
	{

	}

	public InviteItem (String objectId, String mediaId, String loginDate, String email, boolean rewarded, String sortOfReward)
	{
		this.objectId = objectId;
		this.mediaId = mediaId;
		this.loginDate = loginDate;
		this.email = email;
		this.rewarded = rewarded;

		this.sortOfReward = sortOfReward;

	}


	String objectId = "";
	String sortOfReward = "";
	boolean rewarded = false;
	
	public boolean isRewarded() {
		return rewarded;
	}

	/**
	 * Changed by the adapter only after a reward claim has been saved on the server.
	 */
	public void setRewarded(boolean rewarded) {
		this.rewarded = rewarded;
	}



	public String getLoginDate() {
		return loginDate;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getSortOfReward() {
		return sortOfReward;
	}


}
