/*
 * Pairs a speed with a position; canuser starts false.
 */
package sellevio.xiaoyu.com.sellevio;

public class Pos {
    public int speed=0;
    public int pos=0;
    public boolean canuser=false;
    public Pos(int speed, int pos) {
        this.speed = speed;
        this.pos = pos;
    }
}
