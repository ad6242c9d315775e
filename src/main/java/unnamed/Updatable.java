/*
 * Contract for objects with an update call and an on/off active flag.
 */
package unnamed;

public interface Updatable
{
	void update();
	
	boolean isActive();
	
	void setActive(boolean state);
}
