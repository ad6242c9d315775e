package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The player's championship in one rally: name, the time of each of the 9 stages, how far it has got. */
public final class Profile {

    public String name = "";
    /** Stages driven so far, 0..9. */
    public int completedStages;
    /** Time in ms of each stage. */
    public int[] entries = new int[9];
    /** -1 while no championship of this rally is under way. */
    public int lockState = -1;
    /** True to blink the flag of the coming stage in the rally progress bar. */
    public boolean flashing;

    /** Sum of the completed stages' times. */
    public final long getTotal() {
        long total = 0;
        for (int i = 0; i < this.completedStages; ++i) {
            total += this.entries[i];
        }
        return total;
    }

    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(this.name);
        output.writeInt(this.completedStages);
        output.writeInt(this.lockState);
        for (int i = 0; i < this.entries.length; ++i) {
            output.writeInt(this.entries[i]);
        }
    }

    public final void read(DataInputStream input) throws IOException {
        this.name = input.readUTF();
        this.completedStages = input.readInt();
        this.lockState = input.readInt();
        this.flashing = this.lockState >= 0;
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = input.readInt();
        }
    }
}
