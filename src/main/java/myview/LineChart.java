/*
 * Draws an interactive chart of four adjacent segments over five evenly spaced columns, lets the
 * user drag the segment end heights, and turns those heights into fractions between 0 and 1 for
 * callers. Heights live in hs (one per column) and hs2 (a second height for each of the three
 * inner columns), and adsorbents decides whether an inner column's two heights move together.
 * onMeasure records the size, the first onDraw lays out the columns and centres every height, and
 * touch handling edits the arrays, snaps linked pairs on release, refreshes the cached heights and
 * notifies OnChangeListener. Segment selection is kept in selectDegrees, with selection rank in
 * orders, and it drives each segment's fill colour and each thumb's bitmap.
 */
package myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import sellevio.xiaoyu.com.sellevio.R;
import sellevio.xiaoyu.com.sellevio.Tool;

/**
 * A View subclass whose geometry is all in pixels derived from the measured size, so nothing can
 * be laid out before onMeasure has run.
 */
public class LineChart extends View {

    private Context mContext;
    private Resources mResources;
    /**
     * Half-width and half-height, in dp, of the touch box around a thumb, used by getDegrees and
     * converted to pixels on each touch.
     */
    public final float effective_region = 30f;
    public final float effective_regionh = 18f;
    /**
     * Stroke width in dp of each segment's top line, converted once into linewidth in the
     * constructor.
     */
    public final float line_width = 2.5f;

    private float linewidth;
    private float width;
    private float height;
    /**
     * Inset in dp kept on all four sides; converted to paddingwidth and paddingheight, which bound
     * the drawing area and the range of every height.
     */
    private float padding = 20f;
    private float paddingwidth;
    private float paddingheight;
    private int linecolor = 0xfff9f9f9;

    private Bitmap thumbBitmap;
    private Bitmap thumbBitmap1;
    private float thumbwidth, thumbheight;
    private float thumbwidth1, thumbheight1;

    /**
     * X position of each of the five columns, filled on first draw or by initSpeed. With width
     * 1000 and paddingwidth 40 they are 40, 270, 500, 730 and 960, so the four segments are
     * equally wide.
     */
    private float[] xs = {0, 0, 0, 0, 0};
    /**
     * Horizontal centre of each segment (155, 385, 615, 845 in the same example), the anchor for
     * grabbing a segment's line in getLineDegrees.
     */
    private float[] middleXS = {0, 0, 0, 0};
    /**
     * Primary y of each column, where its thumb is drawn; smaller y is higher on screen and
     * converts to a larger fraction. Segment 0 runs from hs[0] to hs[1], segment 2 starts at
     * hs[2], and segment 3 runs from hs[3] to hs[4].
     */
    private float[] hs = {0, 0, 0, 0, 0};
    /**
     * Heights as they were at the last finger release; ACTION_UP compares against them to tell
     * which side of an inner column moved.
     */
    private float[] cachehs = {0, 0, 0, 0, 0};

    /**
     * Vertical centre of each segment's line, rewritten on every draw and hit-tested by
     * getLineDegrees.
     */
    private float[] middleHs = {0, 0, 0, 0};


    /**
     * Set by the first onDraw once layout is done; while it is false, the next draw resets every
     * height to the middle.
     */
    public boolean isInit;

    /**
     * When false, onTouchEvent ignores every event but still reports it as consumed.
     */
    public boolean isCanSlide = true;

    public void setCanSlide(boolean canSlide) {
        Log.e("char", "isCanSlide=" + canSlide);
        isCanSlide = canSlide;
    }

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    //每一个漏斗的对应漏斗颜色是否被选中了 0 漏斗1 漏斗2 漏斗3 漏斗4
    public boolean[] selectDegrees = {false, false, false, false};
    /**
     * Snapshot taken by setSelectDeg(int, boolean) so that resetSelectDeg can roll back that one
     * change.
     */
    public boolean[] cacheselectDegrees = {false, false, false, false};
    //指定漏斗颜色
    private int selectcolor = 0xfffedb00;
    /**
     * Both unselected colours have a zero alpha byte, so an unselected segment's fill is invisible
     * and only its line shows.
     */
    private int unselectcolor = 0x00333333;
    private int unselectcolor2 = 0x00333333;

    /**
     * Dash of 4 px on and 4 px off; the two effects are identical and are shared by all the grid
     * lines.
     */
    private DashPathEffect pathEffect1 = new DashPathEffect(new float[]{4, 4}, 0);
    private DashPathEffect pathEffect = new DashPathEffect(new float[]{4, 4}, 0);

    public OnChangeListener mOnChangeListener;

    /**
     * Callback fired on every finger release after the cached heights are refreshed, so getters
     * called from it see the final values.
     */
    public interface OnChangeListener {
        void changeSpeed();
    }

    public void setOnChangeListener(OnChangeListener Listener) {
        this.mOnChangeListener = Listener;
    }

    /**
     * All other constructors chain here; defStyleRes is not passed to the superclass. It loads and
     * scales both thumb bitmaps and converts dp sizes to pixels; the measured size is still zero
     * at this point, so layout is left to onDraw.
     */
    public LineChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        mResources = mContext.getResources();
        paddingwidth = Tool.dp2px(mContext, padding);
        paddingheight = Tool.dp2px(mContext, padding);

        Bitmap thumb = BitmapFactory.decodeResource(mResources, R.mipmap.ic_thumb3);
        Bitmap thumb1 = BitmapFactory.decodeResource(mResources, R.mipmap.ic_thumb2);
        thumb = Tool.initBitmap(thumb, 1.5f, 0);
        thumb1 = Tool.initBitmap(thumb1, 1.5f, 0);

        thumbBitmap = thumb;
        thumbBitmap1 = thumb1;

        // Bitmap sizes are cached so onDraw can centre each bitmap on its point.
        thumbwidth = thumbBitmap.getWidth();
        thumbheight = thumbBitmap.getHeight();

        thumbwidth1 = thumbBitmap1.getWidth();
        thumbheight1 = thumbBitmap1.getHeight();

        this.linewidth = Tool.dp2px(mContext, line_width);

        // Turns link mode on; together with adsorbents starting all true, every inner pair begins
        // linked.
        setAdsorbent(true);
    }

    /**
     * Accepts a pair of endpoint heights only if both lie inside the padded band from
     * paddingheight to height - paddingheight, so a segment dragged by its line cannot be pushed
     * past the top or bottom line. Example: with height 1000 and paddingheight 60, the pair 50 and
     * 150 is rejected.
     */
    private boolean isInTheInterval(float first, float second) {

        boolean is = false;

        if (first > height - paddingheight || second > height - paddingheight) {
            is = false;
        } else if (first < paddingheight || second < paddingheight) {
            is = false;
        } else {
            is = true;
        }

        return is;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout needs the measured size, so it is done lazily on the first draw: every height
        // starts at the vertical centre, and the cached heights match, so the first release sees
        // no change.
        if (!isInit) {
            isInit = true;
            xs[0] = paddingwidth;
            xs[1] = paddingwidth / 2 + width / 4f;
            xs[2] = width / 4f * 2;
            xs[3] = width / 4f * 3 - paddingwidth / 2;
            xs[4] = width - paddingwidth;

            middleXS[0] = xs[0] + (xs[1] - xs[0]) / 2f;
            middleXS[1] = xs[1] + (xs[2] - xs[1]) / 2f;
            middleXS[2] = xs[2] + (xs[3] - xs[2]) / 2f;
            middleXS[3] = xs[3] + (xs[4] - xs[3]) / 2f;

            for (int i = 0; i < hs.length; i++) {
                hs[i] = height / 2f;
                cachehs[i] = height / 2f;
            }
            // hs2 is declared further down, but as an instance field it is already initialised by
            // the time this runs.
            for (int i = 0; i < hs2.length; i++) {
                hs2[i] = height / 2f;
                cachehs2[i] = height / 2f;
            }
            for (int i = 0; i < middleHs.length; i++) {
                // middleHs starts on the bottom line and is replaced with real midpoints later in
                // this same draw.
                middleHs[i] = height - paddingheight;
            }
        }
        //区间外的canvas
        float firstline = paddingheight;
        float secondline = height - paddingheight;
        float topwidthline = paddingwidth;
        float endwidthline = width - paddingwidth;

        // The centre dashed line is drawn before the segments so their fills paint over it; the
        // other grid lines are drawn afterwards and stay on top.
        drawDottedLine(canvas, linecolor, 4f, new Spot(paddingwidth, height / 2f), new Spot(endwidthline, height / 2f), pathEffect1);

        // Only indexes 0 and 3 are drawn here, because the outer segments run from hs at one
        // column to hs at the next; segments 1 and 2 are drawn by the next loop.
        for (int i = 0; i < xs.length - 1; i++) {
            Spot start = new Spot(xs[i], hs[i]);
            Spot stop = new Spot(xs[i + 1], hs[i + 1]);

            int color;
            if (i == 0 || i == 3) {
                if (selectDegrees[i]) {
                    color = selectcolor;
                } else {
                    if (i == 0) {
                        color = unselectcolor2;
                    } else {
                        color = unselectcolor;
                    }
                }
                // Fill first, then a translucent white line along the segment's top edge over it.
                drawRect(canvas, start, stop, color);

                drawLine(canvas, 0x70ffffff, linewidth
                        , start, stop);

                // Midpoint of the segment's line, kept for getLineDegrees; for example, endpoints
                // at y 300 and 200 give 250.
                float midH = start.y - (start.y - stop.y) / 2f;
                middleHs[i] = midH;
            }

        }

        // Draws segments 1 and 2 (i is 0 and 1). Segment 1 runs from hs2[0] at column 1 to hs2[1]
        // at column 2. Segment 2 starts at hs[2] instead, so column 2's two heights are one
        // segment's end and the next segment's start, and it ends at hs2[2] on column 3.
        for (int i = 0; i < hs2.length - 1; i++) {
            Spot start = new Spot(xs[i + 1], hs2[i]);
            Spot stop = new Spot(xs[i + 2], hs2[i + 1]);
            if (i == 1) {
                start = new Spot(xs[i + 1], hs[2]);
            }

            int color;
            if (selectDegrees[i + 1]) {
                color = selectcolor;
            } else {
                // i + 1 == 2 means segment 2, which shares unselectcolor2 with segment 0.
                if (i + 1 == 2) {
                    color = unselectcolor2;
                } else {
                    color = unselectcolor;
                }
            }
            drawRect(canvas, start, stop, color);

            drawLine(canvas, 0x70ffffff, linewidth
                    , start, stop);

            float midH = start.y - (start.y - stop.y) / 2f;
            middleHs[i + 1] = midH;
        }


        // Frame and column dividers: top, left, bottom and right edges, then dividers through the
        // three inner columns. endwidthline / 4f * 4 equals endwidthline, so the right edge sits
        // on the last column.
        drawDottedLine(canvas, linecolor, 4f, new Spot(topwidthline, firstline), new Spot(endwidthline, firstline), pathEffect1);

        drawDottedLine(canvas, linecolor, 4f, new Spot(topwidthline, firstline), new Spot(topwidthline, (int) secondline), pathEffect1);
        drawDottedLine(canvas, linecolor, 4f, new Spot(topwidthline, secondline), new Spot(endwidthline, secondline), pathEffect1);
        drawDottedLine(canvas, linecolor, 4f, new Spot(endwidthline / 4f * 4, firstline), new Spot(endwidthline / 4f * 4, (int) secondline), pathEffect1);


        drawDottedLine(canvas, linecolor, 4f, new Spot(paddingwidth / 2 + width / 4f, firstline), new Spot(paddingwidth / 2 + width / 4f, (int) secondline), pathEffect);
        drawDottedLine(canvas, linecolor, 4f, new Spot(width / 4f * 2, firstline), new Spot(width / 4f * 2, (int) secondline), pathEffect);
        drawDottedLine(canvas, linecolor, 4f, new Spot(width / 4f * 3 - paddingwidth / 2, firstline), new Spot(width / 4f * 3 - paddingwidth / 2, (int) secondline), pathEffect);


        // Thumbs are drawn last so they sit over the lines and fills. There is one per column,
        // centred on hs; hs2 has no thumb of its own.
        for (int i = 0; i < xs.length; i++) {
            Bitmap bit = thumbBitmap;
            float bw = thumbwidth, bh = thumbheight;
            if (getThumbColor(i)) {
                bit = thumbBitmap1;
                bw = thumbwidth1;
                bh = thumbheight1;
            }
            canvas.drawBitmap(bit
                    , xs[i] - bw / 2f
                    , hs[i] - bh / 2f, null);
        }
    }

    private float[] hs2 = {0, 0, 0};
    private float[] cachehs2 = {0, 0, 0};

    //根据pos返回thumb颜色是否为选中
    private boolean getThumbColor(int pos) {
        if ((pos == 0 || pos == 1)) {
            if (selectDegrees[0]) {
                return true;
            }
        }
        if (pos == 3) {
            if (selectDegrees[2]) {
                return true;
            }
        }
        if (pos == 2) {
            if (selectDegrees[1]) {
                return true;
            }
        }

        if (pos == 4) {
            if (selectDegrees[3]) {
                return true;
            }
        }
        return false;

    }

    /**
     * Positions 0 and 1 start from segment 1's flag. Position 0 also turns on for segment 0 when
     * link 0 is set, and position 1 turns on for segment 2 when link 1 is set. Position 2 follows
     * segment 2, or segment 3 when link 2 is set; any other position gives false.
     */
    private boolean getThumbColor2(int pos) {
        boolean is = false;
        if ((pos == 0 || pos == 1)) {
            is = selectDegrees[1];
            if (adsorbents[0]) {
                if (pos == 0) {
                    if (selectDegrees[0]) {
                        is = true;
                    }
                }
            }
            if (adsorbents[1]) {
                if (pos == 1) {
                    if (selectDegrees[2]) {
                        is = true;
                    }
                }
            }
        }

        if (pos == 2) {
            if (selectDegrees[2]) {
                is = true;
            }
            if (adsorbents[2]) {
                if (selectDegrees[3]) {
                    is = true;
                }
            }
        }

        return is;

    }

    /**
     * Fills the area under the line from spot to next, down to the bottom padding line. It draws a
     * triangle from the two points to the lower point's height at the higher point's x, plus a
     * rectangle from 2 px above that height to the bottom, overlapping the triangle's base.
     * Example: spot (0,200) and next (100,300) give h 300 and a corner at (0,300).
     */
    public void drawRect(Canvas canvas, Spot spot, Spot next, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(1f);
        float h = Math.max(spot.y, next.y);
        float w = spot.x;
        if (h == spot.y) {
            w = next.x;
        } else {
            w = spot.x;
        }
        Path mPath = new Path();
        mPath.moveTo(spot.x, spot.y);
        mPath.lineTo(next.x, next.y);
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, paint);
        canvas.drawRect(spot.x, h - 2f, next.x, height - paddingheight, paint);

    }

    /**
     * Builds a new Paint on each call; the width parameter shadows the view's width field and is
     * used as the stroke width.
     */
    public void drawLine(Canvas canvas, int color, float width
            , Spot zeropoint, Spot secondpoint) {
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAntiAlias(true);//设置是否抗锯齿
        canvas.drawLine(zeropoint.x, zeropoint.y, secondpoint.x, secondpoint.y, paint);

    }

    /**
     * Strokes a straight Path between the two spots, using the given dash effect or, when it is
     * null, a fresh dash of 4 on and 4 off.
     */
    public void drawDottedLine(Canvas canvas, int color, float width
            , Spot zeropoint, Spot secondpoint, DashPathEffect pathEffect) {
        DashPathEffect effects = new DashPathEffect(new float[]{4, 4}, 0);
        Paint paint = new Paint();//创建画笔对象
        paint.reset();//重置画笔
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setStrokeWidth(width);//设置画笔宽度
        paint.setColor(color);//设置画笔颜色
        paint.setAntiAlias(true);//设置是否抗锯齿
        if (pathEffect == null) {
            paint.setPathEffect(effects);
        } else {
            paint.setPathEffect(pathEffect);
        }
        Path path = new Path();//创建一个路径对象
        path.moveTo(zeropoint.x, zeropoint.y);//设置起点
        path.lineTo(secondpoint.x, secondpoint.y);//连接到终点
        canvas.drawPath(path, paint);//绘制虚线

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    //当前选中的渐变
    private int degrees = -1;
    /**
     * Segment whose line midpoint was grabbed at ACTION_DOWN, or -1 for none; a move uses it only
     * when no thumb was grabbed.
     */
    private int linedegrees = -1;

    public int movenum;
    private float degh = 0;

    /**
     * At an inner column, true when the touch was nearer hs than hs2; this chooses which of the
     * two heights an unlinked drag moves.
     */
    public boolean isdownthumb = false;

    /**
     * Returns true for every event, so the view keeps receiving the whole gesture. DOWN picks a
     * thumb or a line, MOVE edits heights and redraws, and UP links and snaps pairs, caches
     * heights, fires the listener and clears the grab.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCanSlide) {
            float x = event.getX();
            float y = event.getY();

            if (isCanSlide) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("DOWN", "ACTION_DOWN");

                        // Both hit tests run on every down; a thumb hit takes priority during
                        // MOVE, because line dragging requires degrees to be -1.
                        degrees = getDegrees(x, y);
                        movenum = 0;

                        isdownthumb = checkThumb(degrees, y);

                        linedegrees = getLineDegrees(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clamps y to the padded band, so a thumb can reach the top or bottom line
                        // but not pass it; for example, with height 1000 and paddingheight 60, y
                        // 990 becomes 940.
                        if (y >= height - paddingheight) {
                            y = height - paddingheight;
                        }
                        if (y <= paddingheight) {
                            y = paddingheight;
                        }

                        if (degrees >= 0 && degrees < xs.length) {
                            // Inner columns carry two heights: a linked pair moves together, while
                            // an unlinked one moves only the side chosen at DOWN. Columns 0 and 4
                            // have only hs.
                            if (degrees == 1 || degrees == 2 || degrees == 3) {
                                if (!isAdsorbent()) {
                                    if (isdownthumb) {
                                        hs[degrees] = y;
                                    } else {
                                        // hs2[degrees - 1] is the second height of inner column
                                        // degrees.
                                        hs2[degrees - 1] = y;
                                    }
                                } else {
                                    if (adsorbents[degrees - 1]) {
                                        hs[degrees] = y;
                                        hs2[degrees - 1] = y;
                                    } else {
                                        if (isdownthumb) {
                                            hs[degrees] = y;
                                        } else {
                                            hs2[degrees - 1] = y;
                                        }
                                    }
                                }
                            } else {
                                hs[degrees] = y;
                            }
                        }

                        // Line drag, used only when no thumb was grabbed. The upper bound admits
                        // 4, which falls through to the default case and changes nothing.
                        if (degrees == -1 && linedegrees >= 0 && linedegrees <= middleHs.length) {
                            switch (linedegrees) {
                                case 0:
                                    // Moves both ends of segment 0 so its midpoint follows the
                                    // finger while the height gap and the slope direction stay the
                                    // same. Example: hs[0] 300 and hs[1] 200 give hv 50, and at y
                                    // 260 they become 310 and 210.
                                    float hv = Math.abs(hs[0] - hs[1]) / 2f;
                                    float first;
                                    float second;
                                    if (isBig(hs[0], hs[1])) {
                                        first = y + hv;
                                        second = y - hv;
                                    } else {
                                        first = y - hv;
                                        second = y + hv;
                                    }
                                    if (isInTheInterval(first, second)) {
                                        hs[0] = first;
                                        hs[1] = second;
                                        if (isAdsorbent()) {
                                            if (adsorbents[0]) {
                                                // When column 1 is linked, segment 1's start follows
                                                // the moved end.
                                                hs2[0] = hs[1];
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    // Segment 1 spans hs2[0] to hs2[1]; its linked neighbours
                                    // hs[1] and hs[2] follow it.
                                    float hv2 = Math.abs(hs2[0] - hs2[1]) / 2f;
                                    float first2;
                                    float second2;
                                    if (isBig(hs2[0], hs2[1])) {
                                        first2 = y + hv2;
                                        second2 = y - hv2;
                                    } else {
                                        first2 = y - hv2;
                                        second2 = y + hv2;
                                    }
                                    if (isInTheInterval(first2, second2)) {
                                        hs2[0] = first2;
                                        hs2[1] = second2;
                                        if (isAdsorbent()) {
                                            if (adsorbents[0]) {
                                                hs[1] = hs2[0];
                                            }
                                            if (adsorbents[1]) {
                                                hs[2] = hs2[1];
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // Segment 2 is drawn from hs[2] to hs2[2], so those are the
                                    // two values shifted; the argument order of isBig only decides
                                    // which end gets y + hv.
                                    float hv3 = Math.abs(hs2[2] - hs[2]) / 2f;
                                    float first3;
                                    float second3;
                                    if (isBig(hs2[2], hs[2])) {
                                        first3 = y + hv3;
                                        second3 = y - hv3;
                                    } else {
                                        first3 = y - hv3;
                                        second3 = y + hv3;
                                    }
                                    if (isInTheInterval(first3, second3)) {
                                        hs2[2] = first3;
                                        hs[2] = second3;
                                        if (isAdsorbent()) {
                                            if (adsorbents[1]) {
                                                hs2[1] = hs[2];
                                            }
                                            if (adsorbents[2]) {
                                                hs[3] = hs2[2];
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // Segment 3 spans hs[3] to hs[4]; only column 3 has a partner
                                    // to carry along.
                                    float hv4 = Math.abs(hs[3] - hs[4]) / 2f;
                                    float first4;
                                    float second4;
                                    if (isBig(hs[3], hs[4])) {
                                        first4 = y + hv4;
                                        second4 = y - hv4;
                                    } else {
                                        first4 = y - hv4;
                                        second4 = y + hv4;
                                    }
                                    if (isInTheInterval(first4, second4)) {
                                        hs[3] = first4;
                                        hs[4] = second4;
                                        if (isAdsorbent()) {
                                            if (adsorbents[2]) {
                                                hs2[2] = hs[3];
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Redraws after every move, even when isInTheInterval rejected the drag.
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // In link mode each inner column is re-linked on release. The side whose
                        // height still equals its cached value copies the side that moved, so a
                        // pair dragged apart ends up together at the new height. If both sides
                        // changed, neither branch runs and the flag is left as it was.
                        if (isAdsorbent()) {
                            //两个面板是否自动吸附
                            if (checkP2Pwidth(hs[1], hs2[0])) {
                                if (hs[1] == cachehs[1]) {
                                    hs2[0] = hs[1];
                                    adsorbents[0] = true;
                                } else if (hs2[0] == cachehs2[0]) {
                                    hs[1] = hs2[0];
                                    adsorbents[0] = true;
                                }
                            }
                            if (checkP2Pwidth(hs[2], hs2[1])) {
                                if (hs[2] == cachehs[2]) {
                                    hs2[1] = hs[2];
                                    adsorbents[1] = true;
                                } else if (hs2[1] == cachehs2[1]) {
                                    hs[2] = hs2[1];
                                    adsorbents[1] = true;
                                }
                            }
                            if (checkP2Pwidth(hs[3], hs2[2])) {
                                if (hs[3] == cachehs[3]) {
                                    hs2[2] = hs[3];
                                    adsorbents[2] = true;
                                } else if (hs2[2] == cachehs2[2]) {
                                    hs[3] = hs2[2];
                                    adsorbents[2] = true;
                                }
                            }
                        } else {
                            //高度不一致的调节点取消吸附
                            if (hs[1] != hs2[0]) {
                                adsorbents[0] = false;
                            }
                            if (hs[2] != hs2[1]) {
                                adsorbents[1] = false;
                            }
                            if (hs[3] != hs2[2]) {
                                adsorbents[2] = false;
                            }
                        }
                        //当前缓存高度 刷新
                        for (int i = 0; i < hs.length; i++) {
                            cachehs[i] = hs[i];
                        }
                        for (int i = 0; i < hs2.length; i++) {
                            cachehs2[i] = hs2[i];
                        }
                        if (mOnChangeListener != null) {
                            mOnChangeListener.changeSpeed();
                        }
                        // Clears the grab so that a later MOVE without a new DOWN edits nothing.
                        degrees = -1;
                        movenum = 0;
                        linedegrees = -1;
                        invalidate();
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Start height of segment pos as a fraction: 1 at the top line, 0 at the bottom and linear in
     * between, with values within 0.03 of either end snapped to that end. Example: with height
     * 1000 and paddingheight 60, y 500 gives 1 - 440/880 = 0.5, and y 80 gives about 0.977, which
     * snaps to 1. A pos outside 0 to 3 leaves cy at 0.
     */
    public float getSspe(int pos) {
        float cy = 0.0f;
        switch (pos) {
            case 0:
                cy = hs[0];
                break;
            case 1:
                cy = hs2[0];
                break;
            case 2:
                cy = hs[2];
                break;
            case 3:
                cy = hs[3];
                break;
        }
        // Heights outside the band return an end value directly, before the division.
        if (cy > height - paddingheight) {
            return 0.0f;
        }
        if (cy < paddingheight) {
            return 1.0f;
        }
        float speed = 1.0f - ((cy - paddingheight) / (height - 2 * paddingheight) >= 1.0f ? 1.0f : (cy - paddingheight) / (height - 2 * paddingheight));
        if (speed >= 0.97) {
            speed = 1.0f;
        }
        if (speed <= 0.03) {
            speed = 0.0f;
        }
        return speed;

    }

    /**
     * Same conversion over the five columns: positions 0 and 4 read hs, and positions 1 to 3 read
     * hs2[pos - 1].
     */
    public float getSpe(int pos) {
        float cy = 0.0f;
        switch (pos) {
            case 0:
                cy = hs[0];
                break;
            case 1:
                cy = hs2[0];
                break;
            case 2:
                cy = hs2[1];
                break;
            case 3:
                cy = hs2[2];
                break;
            case 4:
                cy = hs[4];
                break;
        }
        if (cy > height - paddingheight) {
            return 0.0f;
        }
        if (cy < paddingheight) {
            return 1.0f;
        }
        float speed = 1.0f - ((cy - paddingheight) / (height - 2 * paddingheight) >= 1.0f ? 1.0f : (cy - paddingheight) / (height - 2 * paddingheight));

        if (speed >= 0.97) {
            speed = 1.0f;
        }
        if (speed <= 0.03) {
            speed = 0.0f;
        }
        return speed;

    }

    /**
     * End height of segment pos, matching how onDraw draws each segment's right end; positions 3
     * and 4 both read hs[4].
     */
    public float getEspe(int pos) {
        float cy = 0.0f;
        switch (pos) {
            case 0:
                cy = hs[1];
                break;
            case 1:
                cy = hs2[1];
                break;
            case 2:
                cy = hs2[2];
                break;
            case 3:
                cy = hs[4];
                break;
            case 4:
                cy = hs[4];
                break;
        }
        if (cy > height - paddingheight) {
            return 0.0f;
        }
        if (cy < paddingheight) {
            return 1.0f;
        }
        float speed = 1.0f - ((cy - paddingheight) / (height - 2 * paddingheight) >= 1.0f ? 1.0f : (cy - paddingheight) / (height - 2 * paddingheight));

        if (speed >= 0.97) {
            speed = 1.0f;
        }
        if (speed <= 0.03) {
            speed = 0.0f;
        }
        return speed;

    }

    /**
     * True when any segment is selected; it gives the same result as isSelectDegs() except that it
     * tolerates a null array.
     */
    public boolean isHaveSelectDegs() {
        if (selectDegrees == null) {
            return false;
        }
        for (boolean is : selectDegrees) {
            if (is) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a copy, so callers cannot change the selection through it; a null or empty array is
     * returned as it is.
     */
    public boolean[] getSelectDegs() {
        if (selectDegrees == null || selectDegrees.length == 0) {
            return selectDegrees;
        }
        boolean[] degs = new boolean[selectDegrees.length];
        for (int i = 0; i < selectDegrees.length; i++) {
            degs[i] = selectDegrees[i];
        }
        return degs;
    }

    /**
     * Checks the range before the lookup, so an index outside the array reads as unselected.
     */
    public boolean isSelectDegs(int deg) {
        if (deg >= 0 && deg < selectDegrees.length) {
            return selectDegrees[deg];
        } else {
            return false;
        }
    }

    public boolean isSelectDegs() {

        for (int i = 0; i < selectDegrees.length; i++) {
            if (selectDegrees[i]) {
                return true;
            }
        }
        return false;
    }

    //所有选中漏斗中最高的漏斗floor返回1-4 如果没有返回-1
    public int getSelectMAX() {
        // The loop runs upward, so the last selected index wins; for example, with segments 1 and
        // 2 selected the result is 3.
        int floor = -1;
        for (int i = 0; i < selectDegrees.length; i++) {
            if (selectDegrees[i]) {
                int f = i + 1;
                if (f > floor) {
                    floor = f;
                }
            }
        }
        Log.e("-", "getSelectMAX=" + floor);
        return floor;
    }

    /**
     * Zero-based, unlike getSelectMAX: with segments 1 and 2 selected the result is 1, and with
     * none it is -1.
     */
    public int getSelectMIN() {
        int floor = -1;
        for (int i = 0; i < selectDegrees.length; i++) {
            if (selectDegrees[i]) {
                floor = i;
                break;
            }
        }

        Log.e("-", "getSelectMIN=" + floor);
        return floor;
    }


    /**
     * First segment selected since the selection was last empty; setSelectDeg uses it to decide
     * which neighbours may be added, and it returns to -1 when nothing is selected.
     */
    public int startpos = -1;
    /**
     * Maps a segment index to a selection rank. The rank is the map size at insertion, so ranks
     * can repeat after removals.
     */
    public Hashtable<Integer, Integer> orders = new Hashtable<>();

    /**
     * Ranks pos by the current entry count. Segment 0 joining while segment 1 holds rank 1, or
     * segment 3 joining while segment 2 holds rank 1, takes rank 0 instead, which may tie with
     * another entry. Re-adding an existing key overwrites its rank.
     */
    public void addOrders(int pos) {
        int order = orders.size();
        orders.put(pos, order);

        if (pos == 0) {
            if (orders.containsKey(1)) {
                if (orders.get(1) == 1) {
                    orders.put(pos, 0);
                }
            }
        }
        if (pos == 3) {
            if (orders.containsKey(2)) {
                if (orders.get(2) == 1) {
                    orders.put(pos, 0);
                }
            }
        }

    }

    public void removeOrders(int pos) {
        if (orders.containsKey(pos)) {
            orders.remove(pos);
        }
    }

    //选中的漏斗中选择顺序最早的pos 如果没有返回-1
    public int getOrderfirst() {
        List<Order> list = new ArrayList<>();
        if (orders.size() > 0) {
            for (int key : orders.keySet()) {
                int v = orders.get(key);
                list.add(new Order(key, v));
                Log.e("order", "pos=" + key + " order=" + v);
            }
            if (list.size() == 1) {
                return list.get(0).pos;
            } else {
                int floor = -1;
                int order = -1;
                for (int i = 0; i < list.size() - 1; i++) {
                    int v1 = list.get(i).order;
                    int v2 = list.get(i + 1).order;
                    if (order == -1) {
                        order = v1;
                    }
                    if (v1 < v2) {
                        if (v1 <= order) {
                            order = v1;
                            floor = list.get(i).pos;
                        }
                    } else {
                        if (v2 <= order) {
                            order = v2;
                            floor = list.get(i + 1).pos;
                        }
                    }
                }
                return floor;
            }

        }
        return -1;
    }

    //选中的漏斗中选择顺序最后的pos 如果没有返回-1
    public int getOrderend() {
        List<Order> list = new ArrayList<>();
        if (orders.size() > 0) {
            for (int key : orders.keySet()) {
                int v = orders.get(key);
                list.add(new Order(key, v));
            }
            if (list.size() == 1) {
                return list.get(0).pos;
            } else {
                int floor = -1;
                int order = 0;
                for (int i = 0; i < list.size() - 1; i++) {
                    int v1 = list.get(i).order;
                    int v2 = list.get(i + 1).order;
                    if (order == -1) {
                        order = v1;
                    }
                    if (v1 > v2) {
                        if (v1 >= order) {
                            order = v1;
                            floor = list.get(i).pos;
                        }
                    } else {
                        if (v2 >= order) {
                            order = v2;
                            floor = list.get(i + 1).pos;
                        }
                    }
                }
                return floor;
            }

        }
        return -1;
    }

    /**
     * Snapshots the whole selection before changing one flag, so resetSelectDeg undoes exactly
     * this call. No adjacency rules, orders or startpos updates apply here, and an out-of-range
     * deg changes nothing but still takes the snapshot.
     */
    public void setSelectDeg(int deg, boolean is) {
        for (int i = 0; i < selectDegrees.length; i++) {
            cacheselectDegrees[i] = selectDegrees[i];
        }
        if (deg >= 0 && deg < selectDegrees.length) {
            selectDegrees[deg] = is;
        }
    }

    /**
     * Restores the snapshot from setSelectDeg(int, boolean) and redraws; orders and startpos are
     * left as they are.
     */
    public void resetSelectDeg() {
        for (int i = 0; i < selectDegrees.length; i++) {
            selectDegrees[i] = cacheselectDegrees[i];
        }
        update();
    }

    /**
     * Toggles segment deg while keeping the selected segments adjacent, and mirrors each accepted
     * change into orders. deg must be 0 to 3, because it indexes selectDegrees without a check. A
     * toggle that breaks the rules is ignored silently.
     */
    public void setSelectDeg(int deg) {
        Log.e("deg", "select = " + deg);
        boolean is = selectDegrees[deg];
        switch (deg) {
            case 0:
                if (is) {
                    selectDegrees[0] = false;
                    removeOrders(0);
                } else {
                    // With nothing selected, the segment becomes the start.
                    if (startpos == -1) {
                        startpos = 0;
                        selectDegrees[0] = true;
                        addOrders(0);
                    } else {
                        // After a start at 1, segment 0 may join only while segment 2 is
                        // unselected; otherwise it needs segment 1 to be selected already.
                        if (startpos == 1) {
                            if (!selectDegrees[2]) {
                                selectDegrees[0] = true;
                                addOrders(0);
                            }
                        } else {
                            if (selectDegrees[1]) {
                                selectDegrees[0] = true;
                                addOrders(0);
                            }
                        }
                    }

                }
                break;
            case 1:
                if (is) {
                    // Segment 1 stays selected while both of its neighbours are, because removing
                    // it would split the selection.
                    if (selectDegrees[0] && selectDegrees[2]) {

                    } else {
                        selectDegrees[1] = false;
                        removeOrders(1);
                    }

                } else {
                    if (startpos == -1) {
                        startpos = 1;
                        selectDegrees[1] = true;
                        addOrders(1);
                    } else {
                        // Next to a start at 0 it may always join; after a start at 2, only while
                        // segment 3 is unselected; otherwise, only while segment 2 is selected.
                        if (startpos == 0) {
                            selectDegrees[1] = true;
                            addOrders(1);
                        } else {
                            if (startpos == 2) {
                                if (!selectDegrees[3]) {
                                    selectDegrees[1] = true;
                                    addOrders(1);
                                }
                            } else {
                                if (selectDegrees[2]) {
                                    selectDegrees[1] = true;
                                    addOrders(1);
                                }
                            }
                        }

                    }
                }
                break;
            case 2:
                if (is) {
                    // Segment 2 stays selected while segments 1 and 3 both are.
                    if (selectDegrees[1] && selectDegrees[3]) {

                    } else {
                        selectDegrees[2] = false;
                        removeOrders(2);
                    }

                } else {
                    if (startpos == -1) {
                        startpos = 2;
                        selectDegrees[2] = true;
                        addOrders(2);
                    } else {
                        // After a start at 3 it may join; otherwise it needs segment 1 to be
                        // selected.
                        if (startpos == 3) {
                            selectDegrees[2] = true;
                            addOrders(2);
                        } else {
                            if (selectDegrees[1]) {
                                selectDegrees[2] = true;
                                addOrders(2);
                            }
                        }
                    }
                }
                break;
            case 3:
                if (is) {
                    selectDegrees[3] = false;
                    removeOrders(3);
                } else {
                    // Segment 3 may always join a selected segment 2. Otherwise it either starts a
                    // selection or, after a start at 2, joins while segment 1 is unselected.
                    if (selectDegrees[2]) {
                        selectDegrees[3] = true;
                        addOrders(3);
                    } else {
                        if (startpos == -1) {
                            startpos = 3;
                            selectDegrees[3] = true;
                            addOrders(3);
                        } else {
                            if (startpos == 2) {
                                if (!selectDegrees[1]) {
                                    selectDegrees[3] = true;
                                    addOrders(3);
                                }
                            } else {
                                if (selectDegrees[2]) {
                                    selectDegrees[3] = true;
                                    addOrders(3);
                                }
                            }
                        }
                    }

                }
                break;
        }
        // When the toggle emptied the selection, startpos is cleared so the next pick starts a new
        // run; startpos is not moved when only the start segment is removed.
        boolean issetstart = false;
        for (boolean i : selectDegrees) {
            if (i) {
                issetstart = true;
            }
        }
        if (!issetstart) {
            startpos = -1;
        }
    }

    /**
     * Segment whose x range strictly contains x; an x on a column, or outside the first and last
     * columns, gives -1. With the 40, 270, 500, 730, 960 layout, x 300 gives 1.
     */
    public int getSelectDeg(float x) {
        int selectdeg = -1;
        for (int i = 0; i < xs.length - 1; i++) {
            if (x > xs[i]) {
                if (x < xs[i + 1]) {
                    selectdeg = i;
                }
            }
        }
        return selectdeg;
    }

    //判断哪个渐变
    public int getDegrees(float x, float y) {
        // Returns the first column within effective_region dp horizontally whose hs, or for
        // columns 1 to 3 whose hs2, lies within effective_regionh dp of y, and -1 when none does.
        // Overlapping boxes resolve to the lowest column index.
        float effect = Tool.dp2px(mContext, effective_region);
        float effecth = Tool.dp2px(mContext, effective_regionh);
        for (int i = 0; i < xs.length; i++) {
            if (Math.abs(xs[i] - x) <= effect) {
                boolean is = false;
                if (Math.abs(hs[i] - y) <= effecth) {
                    is = true;
                }
                // i - 1 maps column i to its hs2 slot; columns 0 and 4 have none.
                if (i > 0 && i <= hs2.length && Math.abs(hs2[i - 1] - y) <= effecth) {
                    is = true;
                }
                if (is) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Hit-tests a 36 dp box around each segment's midpoint. When boxes overlap, the highest index
     * wins because the loop keeps overwriting. middleHs is current only after a draw.
     */
    public int getLineDegrees(float x, float y) {
        float effect = Tool.dp2px(mContext, 36f);
        int selectdeg = -1;
        for (int i = 0; i < middleXS.length; i++) {
            if (Math.abs(middleXS[i] - x) <= effect) {
                if (Math.abs(middleHs[i] - y) <= effect) {
                    selectdeg = i;
                }
            }


        }
        return selectdeg;
    }

    /**
     * For inner columns 1 to 3, true when y is at least as close to hs as to hs2, so ties move hs.
     * Columns 0 and 4 give false, but a move ignores this flag for them.
     */
    public boolean checkThumb(int pos, float cy) {
        switch (pos) {
            case 1:
                if (Math.abs(hs[1] - cy) <= Math.abs(hs2[0] - cy)) {
                    return true;
                }
                break;
            case 2:
                if (Math.abs(hs[2] - cy) <= Math.abs(hs2[1] - cy)) {
                    return true;
                }
                break;
            case 3:
                if (Math.abs(hs[3] - cy) <= Math.abs(hs2[2] - cy)) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }


    /**
     * Link flag per inner column (indexes 0, 1 and 2 for columns 1, 2 and 3): when set, hs[k + 1]
     * and hs2[k] are moved and snapped as one.
     */
    public boolean[] adsorbents = {true, true, true};

    /**
     * Link-mode switch checked by the move and release steps of onTouchEvent.
     */
    private boolean adsorbent = false;

    public boolean isAdsorbent() {
        return adsorbent;
    }

    public void setAdsorbent(boolean adsorbent) {
        this.adsorbent = true;
    }

    private boolean checkP2Pwidth(float stablepoint, float adsorbentpoint) {
        return true;
    }


    /**
     * Redraw hook, also used by resetSelectDeg.
     */
    public void update() {
        invalidate();
    }

    /**
     * Repeats the first-draw layout on demand, putting every height, cached height and segment
     * midpoint back at the start. It needs a measured size, and it does not set isInit, so a first
     * draw after it still runs the same reset.
     */
    public void initSpeed() {
        xs[0] = paddingwidth;
        xs[1] = paddingwidth / 2 + width / 4f;
        xs[2] = width / 4f * 2;
        xs[3] = width / 4f * 3 - paddingwidth / 2;
        xs[4] = width - paddingwidth;
        middleXS[0] = xs[0] + (xs[1] - xs[0]) / 2f;
        middleXS[1] = xs[1] + (xs[2] - xs[1]) / 2f;
        middleXS[2] = xs[2] + (xs[3] - xs[2]) / 2f;
        middleXS[3] = xs[3] + (xs[4] - xs[3]) / 2f;

        for (int i = 0; i < hs.length; i++) {
            hs[i] = height / 2f;
            cachehs[i] = height / 2f;
        }

        for (int i = 0; i < hs2.length; i++) {
            hs2[i] = height / 2f;
            cachehs2[i] = height / 2f;
        }

        for (int i = 0; i < middleHs.length; i++) {
            middleHs[i] = height - paddingheight;
        }
    }

    /**
     * Inverse of the getters: maps a fraction to a height in the padded band, clamps it and stores
     * it in hs[pos], then copies hs[1] to hs[3] into hs2, so every inner pair ends up equal
     * whichever pos was set. Example: with height 1000 and paddingheight 60, speed 0.25 gives y
     * 940 - 220 = 720. An out-of-range pos changes nothing, and cachehs is not touched.
     */
    public void setSpeed(int pos, float speed) {
        float y = height - paddingheight - (height - 2 * paddingheight) * speed;
        if (y <= paddingheight) {
            y = paddingheight;
        }
        if (y >= height - paddingheight) {
            y = height - paddingheight;
        }

        if (pos >= 0 && pos < hs.length) {
            hs[pos] = y;
            hs2[0] = hs[1];
            hs2[1] = hs[2];
            hs2[2] = hs[3];
        }

    }


    /**
     * Strict comparison: equal heights count as not bigger, so a flat segment takes the else
     * branch with hv 0.
     */
    private boolean isBig(float a, float b) {
        boolean is = false;
        if (a > b) {
            is = true;
        }
        return is;
    }

    /**
     * Pair of segment index and rank; getOrderfirst and getOrderend build a list of these from
     * orders.
     */
    public class Order {
        public int pos;
        public int order;

        public Order(int pos, int order) {
            this.order = order;
            this.pos = pos;
        }
    }


}
