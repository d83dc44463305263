/*
 * Holds one ranking entry: its object id, position, inviting media id and invite sum. The ranking
 * list uses rank 0 to mark an ad row.
 */
package unnamed;

public class RankItem
{
	public RankItem ()
	{
		
	}
	
	public RankItem (String objectId, int rank, String inviteMediaId, int sum) 
	{
		this.objectId = objectId;
		this.inviteMediaId = inviteMediaId;
		this.sum = sum;
		this.rank = rank;
		

	}
	
	String objectId = "";
	String inviteMediaId = "";
	
	int sum = 0;
	int rank = 0;
	
	public String getInviteMediaId() {
		return inviteMediaId;
	}

	public int getRank() {
		return rank;
	}
	
	public int getSum ()
	{
		return sum;
	}


	
}
