/*
 * Saves the shared POSData held by MyApplication as a row of "datatable" under a name the user
 * types. Tapping save rejects blank names, then looks the name up in mHashPOSDatas_name. A new
 * name is inserted and the row id is read back into mPOSData; a known name opens a dialog that can
 * overwrite that row in place. Both save paths need mPOSData to be set before this screen opens,
 * and both end by closing the screen; the back image closes it without writing anything.
 */
package sellevio.xiaoyu.com.sellevio;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import db.POSData;

import myview.MyActivity;

public class SaveAsActivity extends MyActivity  {
    private Resources mResources;
    /**
     * Application context, used for the toasts; the overwrite dialog is built with the activity
     * instead because a dialog needs an activity window.
     */
    private Context mContext;
    private MyApplication myApplication;

    private ImageView img_back;
    private TextView tv_save;

    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_save);

        mContext = getApplicationContext();
        mResources=getResources();
        // The cast requires the manifest to declare MyApplication as the application class; its
        // mPOSData, name map and mDBAdapter are the state both save paths read and write.
        myApplication= (MyApplication) this.getApplication();

        init();
        setListener();
    }



    /**
     * Looks up the views; must run after setContentView and before setListener, which dereferences
     * these fields.
     */
    private void init()
    {
        img_back= (ImageView) this.findViewById(R.id.img_back);

        tv_save= (TextView) this.findViewById(R.id.tv_save);
        et_name= (EditText) this.findViewById(R.id.et_name);
    }

    private void setListener()
    {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SaveAsActivity.this.finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String name=et_name.getText().toString();

                // A name made only of spaces, such as "   ", is rejected; other whitespace such as
                // tabs is not stripped, and a name like " a " is kept and saved with its spaces.
                if(name.length()==0 ||  name.replace(" ","").equals(""))
                {
                    Toast.makeText(mContext,mResources.getString(R.string.name_error),Toast.LENGTH_SHORT).show();
                    return;
                }

                // The lookup is an exact string match, so "a" and "a " count as different names; a
                // match hands control to the overwrite dialog instead of inserting a second row
                // with the same name.
                if(myApplication.mHashPOSDatas_name.containsKey(name))
                {
                    showError(name);
                    return;
                }
                // When mPOSData is null only a toast is shown and nothing is saved.
                ContentValues values=new ContentValues();
                if(myApplication.mPOSData==null)
                {
                    Toast.makeText(mContext,"data error",Toast.LENGTH_SHORT).show();
                    return;
                }

                POSData posData= myApplication.mPOSData;

                // These column names must match the datatable schema used by mDBAdapter; the same
                // set, minus dataname, is written by the update in showError.
                values.put( "dataname",name);
                values.put( "exposure_time",posData.exposure);
                values.put( "exposure_time_str",posData.str_exposure);
                values.put( "interval_time",posData.interval);
                values.put( "noise_reduction",posData.noise_reduction);
                values.put( "pos1",posData.pos1);
                values.put( "pos2",posData.pos2);
                values.put( "pos3",posData.pos3);
                values.put( "pos4",posData.pos4);
                values.put( "pos5",posData.pos5);
                values.put( "pv1",posData.pv1);
                values.put( "pv2",posData.pv2);
                values.put( "pv3",posData.pv3);
                values.put( "pv4",posData.pv4);
                values.put( "pv5",posData.pv5);
                values.put( "select1",posData.select1);
                values.put( "select2",posData.select2);
                values.put( "select3",posData.select3);
                values.put( "select4",posData.select4);
                values.put( "startp",posData.startp);
                values.put( "endp",posData.endp);
                values.put( "alltime",posData.time);
                myApplication.mDBAdapter.insert("datatable", values);
                // The new row's id is taken from the first row queryAllDataDesc returns; if the
                // cursor is empty, id keeps its previous value.
                Cursor cursor=myApplication. mDBAdapter.queryAllDataDesc();
                if(cursor.moveToNext())
                {
                    // posData and myApplication.mPOSData refer to the same object, so the stored
                    // id is seen by every later user of mPOSData.
                    myApplication.mPOSData.id=cursor.getInt(cursor.getColumnIndex("_id"));
                    posData.id=myApplication.mPOSData.id;
                }
                cursor.close();
                Log.e("-","id = " + posData.id);
                Log.e("-","dataname = " + posData.dataname);
                Log.e("-","exposure = " + posData.exposure);
                Log.e("-","interval = " + posData.interval);
                Log.e("-","noise_reduction = " + posData.noise_reduction);
                // byteArrayToInt gives -1 for any position array that is null or not exactly four
                // bytes long.
                Log.e("-","pos1 = " + Tool.byteArrayToInt(posData.pos1));
                Log.e("-","pos2 = " + Tool.byteArrayToInt(posData.pos2));
                Log.e("-","pos3 = " + Tool.byteArrayToInt(posData.pos3));
                Log.e("-","pos4 = " + Tool.byteArrayToInt(posData.pos4));
                Log.e("-","pos5 = " + Tool.byteArrayToInt(posData.pos5));
                Log.e("-","pv1 = " + posData.pv1);
                Log.e("-","pv2 = " + posData.pv2);
                Log.e("-","pv3 = " + posData.pv3);
                Log.e("-","pv4 = " + posData.pv4);
                Log.e("-","pv5 = " + posData.pv5);
                Log.e("-","select1 = " + posData.select1);
                Log.e("-","select2 = " + posData.select2);
                Log.e("-","select3 = " + posData.select3);
                Log.e("-","select4 = " + posData.select4);

                Log.e("-","startp = " + posData.startp);
                Log.e("-","endp = " + posData.endp);
                Log.e("-","time = " + posData.time);
                // Closes the screen only after the insert has run.
                SaveAsActivity.this.finish();
            }
        });
    }

    /**
     * Asks whether to overwrite the saved row that already has this name; cancelling only
     * dismisses the dialog, so the screen stays open for another name.
     */
    public void showError(String name)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mResources.getString(R.string.name_repeat_title));
        builder.setMessage(name+ mResources.getString(R.string.name_repeat_msg));
        builder.setPositiveButton(mResources.getString(R.string.name_repeat_ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ContentValues values=new ContentValues();
                if( myApplication.mPOSData==null)
                {
                    Toast.makeText(mContext,"data error",Toast.LENGTH_SHORT).show();
                    return;
                }
                POSData posData=  myApplication.mPOSData;
                // dataname is left out of the values because the where clause below already
                // matches it, so the column keeps the same name.
                values.put( "exposure_time",posData.exposure);
                values.put( "exposure_time_str",posData.str_exposure);
                values.put( "interval_time",posData.interval);
                values.put( "noise_reduction",posData.noise_reduction);
                values.put( "pos1",posData.pos1);
                values.put( "pos2",posData.pos2);
                values.put( "pos3",posData.pos3);
                values.put( "pos4",posData.pos4);
                values.put( "pos5",posData.pos5);
                values.put( "pv1",posData.pv1);
                values.put( "pv2",posData.pv2);
                values.put( "pv3",posData.pv3);
                values.put( "pv4",posData.pv4);
                values.put( "pv5",posData.pv5);
                values.put( "select1",posData.select1);
                values.put( "select2",posData.select2);
                values.put( "select3",posData.select3);
                values.put( "select4",posData.select4);
                values.put( "startp",posData.startp);
                values.put( "endp",posData.endp);
                values.put( "alltime",posData.time);
                // The name is passed as a bound argument for "dataname=?" rather than pasted into
                // the clause, so quotes in it need no escaping.
                String[]strs={name};
                myApplication.mDBAdapter.updateForTable("datatable", values,
                        "dataname=?",strs);
                // Unlike the insert path, no id is read back here; mPOSData keeps whatever id it
                // already had.
                SaveAsActivity.this.finish();
            }
        });
        builder.setNegativeButton(mResources.getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
