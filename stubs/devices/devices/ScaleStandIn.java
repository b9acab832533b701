// Stand-in for the body-fat scale (see the class comment).
package devices;

import android.content.Context;

/**
 * Stands for the body-fat scale ("Electronic Scale") of com.zenmeno.bracelet.utils.BodyFatScaleService:
 * found by a scan, it takes the 8-byte measure command (FE, group, sex, level, height, age, unit,
 * XOR) on fff1 and answers on fff4 with the 16-byte weighing it was handed, for that user.
 */
public class ScaleStandIn extends GattStandIn {
    /** The weighing: kg, %, kg, %, level, %, kcal. */
    public float weight = 65.0f, fat = 21.5f, bone = 2.8f, muscle = 42.0f, water = 55.0f;
    public int visceral = 8, kcal = 1520;
    /** The last measure command the app wrote. */
    public byte[] command;

    public ScaleStandIn(Context context, String address) {
        super(context, address, "Electronic Scale", "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected void onWrite(byte[] c) {
        if (c.length != 8 || c[0] != (byte) 0xFE) {
            return;
        }
        command = c;
        int w = Math.round(weight * 10), f = Math.round(fat * 10), m = Math.round(muscle * 10),
                h = Math.round(water * 10);
        // 0xCF: weights in 0.1 kg; the user of the command: level and group, sex and age, height
        notifyApp(new byte[]{(byte) 0xCF, (byte) (c[3] << 4 | c[1] & 0x0F), (byte) (c[2] << 7 | c[5] & 0x7F), c[4],
                (byte) (w >> 8), (byte) w, (byte) (f >> 8), (byte) f, (byte) Math.round(bone * 10),
                (byte) (m >> 8), (byte) m, (byte) visceral, (byte) (h >> 8), (byte) h,
                (byte) (kcal >> 8), (byte) kcal});
    }
}
