package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The last result on one stage: by whom, with which car icon, and the car's damage in percent. */
public final class LastLap {

    public String name = "";
    /** Lap icon (Game.getLapIcon); 4 = none. */
    public byte iconId = 4;
    /** Damage 0..100 (CarModel.totalLoad) at the finish, negative while there is no result. */
    public float percent = -1.0F;

    public final boolean isEmpty() {
        return this.percent < 0.0F;
    }

    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(this.name);
        output.writeByte(this.iconId);
        output.writeFloat(this.percent);
    }

    public final void read(DataInputStream input) throws IOException {
        this.name = input.readUTF();
        this.iconId = input.readByte();
        this.percent = input.readFloat();
    }
}
