/*
 * Holds one menu row's caption, icon and comment resource ids, plus a visibility flag that
 * GrandMenuAdapter reads.
 */
package co.branetec.tradeaccounting;

public class GrandMenuItem
{
	public int menuCaption;
	public int menuPNG;
	public int menuComment;  
	public boolean isVisible;

	public GrandMenuItem(int CAPTION, int PNG, int COMMENT, boolean VISIBLE)
	{
		menuCaption = CAPTION; 
		menuPNG = PNG;
		menuComment = COMMENT;
		isVisible = VISIBLE;
	}
	
}
