/*
 * Holds one datatable record in memory with public fields and defaults; the list screen reads id,
 * dataname and time.
 */
package db;

public class POSData {
    public int id=-1;
    public String dataname="";
    public float exposure=0.001f;
    public String str_exposure="0.001";
    public int interval=1;
    public boolean noise_reduction=false;

    /**
     * Position arrays start empty, not null.
     */
    public byte[] pos1=new byte[0],pos2= new byte[0],pos3=new byte[0],pos4=new byte[0],pos5=new byte[0];
    public float pv1=0,pv2=0,pv3=0,pv4=0,pv5=0;
    public boolean select1=false,select2=false,select3=false,select4=false;
    public int startp=0,endp = 0;
    public String time = "";

    public POSData(POSData data){

    }
    public POSData() {
    }
}
