/*
 * Shows the stored records in a grid with two modes kept in the adapter. In normal mode a tap
 * marks a record, makes it the application's mPOSData, sends 101 to mControlHandler if set, and
 * closes the screen three seconds later. A long press starts multi-select mode, where taps toggle
 * positions and tv_num shows selected/total. A confirmed delete removes rows by id, then message 1
 * reloads mListPOSDatas into the adapter.
 */
package sellevio.xiaoyu.com.sellevio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import db.POSData;

import java.util.ArrayList;
import java.util.Hashtable;

import myview.MyActivity;

public class DataActivity extends MyActivity {
    private TextView tv_cancle, tv_del, tv_num;
    private GridView data_gridview;
    private RelativeLayout rel_pg, rel_del;
    private ImageView img_back;
    private MyDataBaseAdapter mMyDataBaseAdapter;
    private Resources mResources;
    private Context mContext;
    public LayoutInflater mInflater;
    public MyApplication mMyApplication;


    /**
     * Created on the thread building the activity, so its messages and runnables run there.
     * Message 0 refreshes the count label; message 1 calls getdata and rebinds the adapter.
     * Returning false passes each message on to Handler.handleMessage as well.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mMyDataBaseAdapter != null){
                        tv_num.setText(mMyDataBaseAdapter.getLongCountStr());
                    }
                    break;
                case 1:{
                    if (mMyDataBaseAdapter != null){
                        mMyApplication.getdata();
                        mMyDataBaseAdapter.setData(mMyApplication.mListPOSDatas);
                        mMyDataBaseAdapter.notifyDataSetChanged();
                    }
                }
                break;


            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        mContext = this;
        mResources = getResources();
        // The application and inflater must be set before init, which calls getdata and builds the
        // adapter whose getView uses mInflater. init must run before setListener, which attaches
        // to the views it finds.
        mMyApplication = (MyApplication) getApplication();
        mInflater = this.getLayoutInflater();
        init();
        setListener();
    }

    private void init() {
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // getdata is called before mListPOSDatas is read, as message 1 also does.
        mMyApplication.getdata();
        data_gridview = (GridView) findViewById(R.id.data_gridview);
        mMyDataBaseAdapter = new MyDataBaseAdapter(mMyApplication.mListPOSDatas);
        data_gridview.setAdapter(mMyDataBaseAdapter);
        img_back = (ImageView) findViewById(R.id.img_back);
        rel_del = (RelativeLayout) findViewById(R.id.rel_del);
        rel_pg = (RelativeLayout) findViewById(R.id.rel_pg);
    }

    public void setListener() {
        // An empty listener still makes the overlay clickable, so taps on it are consumed and do
        // not pass to views behind it.
        rel_pg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        data_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the DataItem that getView stored on this row view.
                DataItem item = (DataItem) view.getTag();
                Log.e("-", "id=" + item.mPOSData.id);
                Log.e("-", "dataname=" + item.mPOSData.dataname);
                // In multi-select mode a tap only toggles that position and refreshes the count;
                // the record is not opened.
                if (mMyDataBaseAdapter.getLong()){
                    mMyDataBaseAdapter.changeLong(position);
                    mMyDataBaseAdapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(0);
                }
                else{
                    // selectindex makes getView highlight this row, and the record becomes the
                    // application's mPOSData before message 101 is sent.
                    mMyDataBaseAdapter.selectindex = position;
                    mMyApplication.mPOSData=item.mPOSData;
                    mMyDataBaseAdapter.notifyDataSetChanged();
                    showPG();
                    if (mMyApplication.mControlHandler!=null){
                        mMyApplication.mControlHandler.sendEmptyMessage(101);
                    }
                }
            }
        });
        data_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                rel_del.setVisibility(View.VISIBLE);
                mMyDataBaseAdapter.setLong(true);
                mMyDataBaseAdapter.addLong(position);
                mMyDataBaseAdapter.notifyDataSetChanged();
                uiHandler.sendEmptyMessage(0);
                return true;
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLong(false) also clears the chosen positions, so entering the mode again
                // starts empty.
                rel_del.setVisibility(View.GONE);
                mMyDataBaseAdapter.setLong(false);
                mMyDataBaseAdapter.notifyDataSetChanged();
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del();
            }
        });
    }

    public ArrayList<Integer> dellist=new ArrayList<Integer>();
    public void del(){
        // Positions become ids now because the dialog callback runs later and the list behind the
        // positions is replaced after deletion. For example, positions 0 and 2 holding ids 5 and 9
        // give dellist [5, 9].
        dellist.clear();
        for (Integer index : mMyDataBaseAdapter.longselect.keySet()){
            POSData data= mMyDataBaseAdapter.mPOSDatas.get(index);
            dellist.add(data.id);
        }
        AlertDialog.Builder mBuilder=new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mResources.getString(R.string.deltitle));
        mBuilder.setMessage(mResources.getString(R.string.delmsg));
        mBuilder.setPositiveButton(mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < dellist.size(); i++) {
                    int id=dellist.get(i);
                    mMyApplication.mDBAdapter.deletebyID(id);
                   // Clearing the current record when its row is deleted keeps setData from
                   // highlighting anything for it and the application from holding a removed id.
                   if (mMyApplication.mPOSData!=null){
                        if (mMyApplication.mPOSData.id == id){
                            mMyApplication.mPOSData = null;
                        }
                   }
                }
                rel_del.setVisibility(View.GONE);
                mMyDataBaseAdapter.setLong(false);
                uiHandler.sendEmptyMessageDelayed(1,200);
            }
        });
        mBuilder.setNegativeButton(mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mBuilder.show();
    }

    /**
     * Shows the overlay and, 3000 ms later on uiHandler, hides it and finishes the activity.
     */
    public void showPG() {
        rel_pg.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rel_pg.setVisibility(View.GONE);
                finish();
            }
        }, 3000);
    }

    /**
     * Row holder kept in each grid view's tag; mPOSData is the record bound last, which
     * onItemClick reads back.
     */
    public class DataItem {
        public TextView tv_name, tv_time;
        public ImageView img_bg;
        public POSData mPOSData;
    }

    /**
     * Keeps its own list of the same POSData objects, the position highlighted in normal mode and
     * the positions chosen in multi-select mode.
     */
    class MyDataBaseAdapter extends BaseAdapter {

        public ArrayList<POSData> mPOSDatas = new ArrayList<POSData>();
        /**
         * Index of the record whose id equals the application's mPOSData id, or -1 if none.
         */
        public int selectindex = -1;
        private boolean isLong = false;
        /**
         * Used as a set of positions, with each key mapped to itself.
         */
        private Hashtable<Integer, Integer> longselect = new Hashtable<Integer, Integer>();
        public boolean getLong(){
            return isLong;
        }

        public void setLong(boolean islong){
            isLong = islong;
            // Turning the mode off drops the selection; turning it on keeps any positions already
            // chosen.
            if (!islong)longselect.clear();
        }

        public int getLongCount(){
            return longselect.size();
        }

        public String getLongCountStr(){
            // For example, 2 chosen out of 7 records gives "2/7".
            return getLongCount()+"/"+ mPOSDatas.size();
        }

        public void addLong(int x){
            longselect.put(x, x);
        }

        public void delLong(int x){
            if (longselect.containsKey(x))longselect.remove(x);
        }

        /**
         * Toggles membership: with {1, 3}, changeLong(3) leaves {1} and changeLong(4) gives {1,
         * 4}.
         */
        public void changeLong(int x){
            if (longselect.containsKey(x)){
                longselect.remove(x);
            }
            else{
                longselect.put(x, x);
            }
        }


        /**
         * Copies the references into a new list; if several records share the current id, the last
         * match sets selectindex.
         */
        public MyDataBaseAdapter(ArrayList<POSData> mlist) {
            for (int i = 0; i < mlist.size(); i++) {
                POSData mPOSData = mlist.get(i);
                if (mMyApplication.mPOSData != null){
                    if (mMyApplication.mPOSData.id == mPOSData.id) {
                        selectindex = i;
                    }
                }
                mPOSDatas.add(mPOSData);
            }
        }

        public void setData(ArrayList<POSData> mlist) {
            mPOSDatas.clear();
            // Reset first so it stays -1 when the current record is null or no longer in the list.
            selectindex = -1;
            for (int i = 0; i < mlist.size(); i++) {
                POSData mPOSData = mlist.get(i);
                if (mMyApplication.mPOSData != null){
                if (mMyApplication.mPOSData.id == mPOSData.id) {
                    selectindex = i;
                }}
                mPOSDatas.add(mPOSData);
            }
        }

        @Override
        public int getCount() {
            return mPOSDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the record; callers reach the record through
            // the row tag or mPOSDatas.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final POSData data = mPOSDatas.get(position);
            // The new DataItem is only kept for a fresh view; a recycled view reuses the one in
            // its tag.
            DataItem item = new DataItem();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.data_item, null);
                item.tv_name = convertView
                        .findViewById(R.id.tv_name);
                item.tv_time = convertView
                        .findViewById(R.id.tv_time);
                item.img_bg = convertView.findViewById(R.id.img_bg);
            } else {
                item = (DataItem) convertView.getTag();
            }
            item.mPOSData = data;
            item.tv_name.setText(item.mPOSData.dataname);
            item.tv_time.setText(item.mPOSData.time);
            // Every branch sets both the background and the name color, because a recycled view
            // still shows the state of the row it held before.
            if (isLong){
                if (longselect.containsKey(position)){
                    item.img_bg.setImageResource(R.drawable.item_longselect_bg);
                    item.tv_name.setTextColor(mResources.getColor(R.color.top_select));
                }
                else{
                    item.img_bg.setImageResource(R.drawable.item_unselect_bg);
                    item.tv_name.setTextColor(Color.WHITE);
                }
            }
            else{
                if (selectindex == position) {
                    item.img_bg.setImageResource(R.drawable.item_select_bg);
                    item.tv_name.setTextColor(mResources.getColor(R.color.top_select));
                } else {
                    item.img_bg.setImageResource(R.drawable.item_unselect_bg);
                    item.tv_name.setTextColor(Color.WHITE);
                }
            }

            // Stored on both paths so a recycled view and onItemClick find the holder in the tag.
            convertView.setTag(item);
            return convertView;
        }
    }
}
