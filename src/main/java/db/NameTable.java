/*
 * Column names for nametable, where each mac has one device name.
 */
package db;

public class NameTable {
    public static final String DB_TABLE = "nametable";
    //id
    public static final String Mac = "mac";
    //名称
    public static final String device_name = "device_name";
}
