package unnamed;

public interface Updatable
{
	void update();
	
	boolean isFinished();
	
	void setActive(boolean state);
}
