/*
 * Holds one recorded device location: coordinates, accuracy, provider, device time, agent, and
 * whether it has been uploaded.
 */
package co.branetec.tradeaccounting.entities;

public class TCUMobileLocation extends BaseEntityClass {

	private static final long serialVersionUID = 3255172235117913935L;

	public double Latitude;
	public double	Longitude;
	public double Accuracy;
	public String Provider;
	public String  DeviceTime;
	public boolean IsUploaded;
	public int AgentId;
}
