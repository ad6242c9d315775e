package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The best time driven on one stage: by whom, with which car icon, in how many ms. */
public final class BestLap {

    public String name = "";
    /** Lap icon (Game.getLapIcon); 4 = none. */
    public byte iconId = 4;
    /** Time in ms, negative while there is none. */
    public long milliseconds = -1L;

    public final boolean isEmpty() {
        return this.milliseconds < 0;
    }

    public final long time() {
        return this.milliseconds;
    }

    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(this.name);
        output.writeByte(this.iconId);
        output.writeLong(this.milliseconds);
    }

    public final void read(DataInputStream input) throws IOException {
        this.name = input.readUTF();
        this.iconId = input.readByte();
        this.milliseconds = input.readLong();
    }
}
