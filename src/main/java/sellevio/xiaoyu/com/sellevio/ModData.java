/*
 * Holds five Pos slots, null until assigned, two positions and the constructor's two int settings.
 */
package sellevio.xiaoyu.com.sellevio;

public class ModData {
    public Pos[] spots=new Pos[5];
    public int spos=0;
    public int epos=0;
    public int exposureselect=0;
    public int shutter=0;
    public ModData(int exposurec,int shutter) {
        this.exposureselect =exposurec;
        this.shutter=shutter;
    }
}
