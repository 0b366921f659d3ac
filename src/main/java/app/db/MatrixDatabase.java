/*
 * Wraps one SQLite database opened through DatabaseHelper and reads and writes four kinds of data:
 * a ConfigInfo table of saved conditions, a matrixs table of stored number matrices, and the
 * wininfo_dlt and wininfo_ssq draw tables. A matrix row is found by its style code, its siteMode
 * (the PickConfig title) and a matrixName built as
 * primaryCount_secondaryCount_primaryLimit_secondaryLimit, and the methods that look up or update
 * a matrix rebuild that same string. Each query opens a cursor, walks it to the end and closes it
 * before returning. Bulk saving is handed to the helper.
 */
package app.db;

import model.Condition;
import model.PickConfig;

import app.lottery.LotteryUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class MatrixDatabase
{
    /**
     * Obtained once in the constructor from getReadableDatabase and used for every query, insert,
     * update and delete in this class.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    int rowCount=0;
    Context context;
    String databaseName;

    public MatrixDatabase(Context context,String databaseName)
    {
        this.context=context;
        this.databaseName = databaseName;
        helper = new DatabaseHelper(context, databaseName, null);
        // Opening happens eagerly, so constructing this object already opens or creates the
        // database file named by databaseName.
        database = helper.getReadableDatabase();
    }

    public void createTables()
    {
        // Plain CREATE TABLE without IF NOT EXISTS, so SQLite raises an error when ConfigInfo
        // already exists; tableExists can tell whether it does.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("ConfigInfo(");
        // The autoincrement _id is what deleteConfig matches on and what queryConfigs reads back
        // into Condition.id.
        builder.append("_id INTEGER  PRIMARY KEY AUTOINCREMENT UNIQUE,");
        builder.append("name VARCHAR (50)  NOT NULL,");
        builder.append("n INT NOT NULL,");
        builder.append("zjbj VARCHAR (20)  NOT NULL,");
        builder.append("maxNum  INT NOT NULL,");
        builder.append("numInfo    VARCHAR (200) NOT NULL,");
        builder.append("coreInfo   VARCHAR (100) NOT NULL,");
        builder.append("filterInfo VARCHAR (500) NOT NULL,");
        // queryConfigs sorts on addDate descending, so result order follows how the stored addDate
        // values compare.
        builder.append("addDate TIME NOT NULL)");
        String sql =builder.toString();
        database.execSQL(sql);
    }

    //查询指定条件是否存在
    public boolean hasConfig(String name)
        {
        StringBuilder builder = new StringBuilder();
        builder.append("select count(1) ");
        builder.append("from ConfigInfo ");
        // SQLite column names are case-insensitive, so Name matches the name column created in
        // createTables.
        builder.append("where Name=?");
        String sql = builder.toString();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
        boolean exists = false;
        while (cursor.moveToNext())
            {
            int j = cursor.getInt(0);
            // count(1) yields one row, and exists is true only when exactly one config has this
            // name, so a count of 0 or of 2 or more both give false.
            exists = (j == 1);
            }
        cursor.close();
        return exists;
        }

    //Insert ConfigInfo Record
    public boolean insertConfig(Condition condition)
    {
        // Null zjbj, numInfo and coreInfo become empty strings to satisfy their NOT NULL columns,
        // while name, filterInfo and addDate are stored as given, so a null in one of those makes
        // the insert fail.
        ContentValues values = new ContentValues();
        values.put("name", condition.name);
        values.put("n", condition.n);
        values.put("zjbj", condition.zjbj == null ? "" : condition.zjbj);
        values.put("maxNum", condition.maxNum);
        values.put("numInfo", condition.numInfo == null ? "" : condition.numInfo);
        values.put("filterInfo", condition.filterInfo);
        values.put("coreInfo", condition.coreInfo == null ? "" : condition.coreInfo);
        values.put("addDate", condition.addDate);
        long rowid = database.insert("ConfigInfo", null, values);
        values.clear();
        // SQLiteDatabase.insert returns -1 on failure and rowids start at 1, so a positive rowid
        // means the row was written.
        return (rowid > 0);
    }

    //Insert matrixs Record
    public boolean insertMatrix(PickConfig parameters,int count,String xhList)
    {
        // For primaryCount 10, secondaryCount 6, primaryLimit 5 and secondaryLimit 6 this stores
        // zjbj "5_6" and matrixName "10_6_5_6", the key matrixExists, loadMatrixXhList and
        // updateMatrix look for.
        ContentValues values = new ContentValues();
        values.put("matrixType",parameters.getStyleCode());
        values.put("siteMode",parameters.title);
        values.put("m", parameters.primaryCount);
        values.put("n", parameters.secondaryCount);
        values.put("zjbj", parameters.primaryLimit + "_" + parameters.secondaryLimit);
        StringBuilder builder = new StringBuilder();
        builder.append(parameters.primaryCount + "_");
        builder.append(parameters.secondaryCount + "_");
        builder.append(parameters.primaryLimit + "_");
        builder.append(parameters.secondaryLimit + "");
        values.put("matrixName", builder.toString());
        values.put("count", count);
        values.put("xhList",xhList);
        long rowid = database.insert("matrixs", null, values);
        values.clear();
        return (rowid > 0);
    }

    public int saveRecords(ArrayList items){
        // Goes through the helper instead of the database field and returns whatever
        // insertMatrices reports.
        return helper.insertMatrices(items);
    }

    public boolean matrixExists(PickConfig parameters){
        // The style code is concatenated into the SQL while title and matrixName are bound; any
        // positive count is true, so duplicate rows still report present.
        String sql = "select count(1) from matrixs where matrixType=" + parameters.getStyleCode()
            + " and siteMode=? and matrixName=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(parameters.title), parameters.primaryCount + "_" + parameters.secondaryCount + "_" + parameters.primaryLimit + "_" + parameters.secondaryLimit});
        boolean flag = false;
        while (cursor.moveToNext()) {
            int len = cursor.getInt(0);
            flag = (len > 0);
        }
        cursor.close();
        return flag;
    }

    public int getMatrixLength(String[] args)
    {
         // args needs six entries: args[0] is the style code, args[1] the siteMode and args[2] to
         // args[5] are joined by "_", so {"1","12345","10","6","5","6"} looks up matrixName
         // "10_6_5_6".
         String sql="select length(xhList) from matrixs where matrixType="+args[0]+" and siteMode=? and matrixName=?";
         Cursor cursor=database.rawQuery(sql,new String[]{String.valueOf(args[1]), args[2]+"_"+args[3]+"_"+args[4]+"_"+args[5]});
         // Stays -1 when no row matches; otherwise the last matching row decides, giving 0 for an
         // empty xhList and 1 for a non-empty one.
         int ret=-1;
         while(cursor.moveToNext())
         {
             int len=cursor.getInt(0);
             if(len==0)
                ret=0;
             else ret=1;
         }
         cursor.close();
         return ret;
    }

    public boolean tableExists(String tableName){
        boolean flag = false;
        // Only whether sqlite_master has a table row with this name matters, not the selected
        // value.
        String sql = "select 1 from sqlite_master where type = 'table' and name = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(tableName)});
        if (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        return flag;
    }

    //删除一条configrecord
    public boolean deleteConfig(int id)
    {
        // Returns false when no row has this _id, since delete then reports zero rows removed.
        int i = database.delete("ConfigInfo", "_id=?", new String[] { Integer.toString(id) });
        return (i > 0);
    }

    public ArrayList listMatrixSummaries(int matrixType)
    {
        // A matrixType of -1 lists rows of every type; any other value filters on it.
        String sql ="select matrixType,siteMode,matrixName,count from matrixs";
        if (matrixType != -1) {
            sql = (sql + " where matrixType=" + matrixType);
        }
        Cursor localCursor = database.rawQuery(sql, null);
        ArrayList items=new ArrayList();
        while (localCursor.moveToNext())
            items.add(localCursor.getString(0) + "_" + localCursor.getString(1) + "_" + localCursor.getString(2) + "_"+  localCursor.getString(3));
        localCursor.close();
        return items;
    }

    public ArrayList loadRedBallsDlt()
    {
        Cursor cursor=database.rawQuery("select redballs from wininfo_dlt",null);
        ArrayList items=new ArrayList();
        while(cursor.moveToNext())
        {
            String tmp=cursor.getString(0);
            // redballs is a comma-separated list handed to LotteryUtils.parseIntArray, one list
            // element per draw row; a NULL redballs makes split throw.
            String[] slots=tmp.split(",");
            items.add(LotteryUtils.parseIntArray(slots));
        }
        cursor.close();
        return items;
    }

    public ArrayList loadRedBallsSsq()
    {
        // Same steps as loadRedBallsDlt, applied to the wininfo_ssq table.
        Cursor cursor=database.rawQuery("select redballs from wininfo_ssq",null);
        ArrayList items=new ArrayList();
        while(cursor.moveToNext())
        {
            String tmp=cursor.getString(0);
            String[] slots=tmp.split(",");
            items.add(LotteryUtils.parseIntArray(slots));
        }
        cursor.close();
        return items;
    }

    public ArrayList queryConfigs(String maxNum,String n)
    {
        // Both filters are bound as text, and columns are looked up by name when mapping into
        // Condition, so the table's column order does not matter.
        Cursor cursor=database.rawQuery("select * from ConfigInfo where maxNum=? and n=? order by addDate desc",new String[]{String.valueOf(maxNum),String.valueOf(n)});
        ArrayList items=new ArrayList();
        while(cursor.moveToNext())
        {
            Condition c=new Condition();
            c.id=cursor.getInt(cursor.getColumnIndex("_id"));
            c.n=cursor.getInt(cursor.getColumnIndex("n"));
            c.maxNum=cursor.getInt(cursor.getColumnIndex("maxNum"));
            c.zjbj=cursor.getString(cursor.getColumnIndex("zjbj"));
            c.numInfo=cursor.getString(cursor.getColumnIndex("numInfo"));
            c.filterInfo=cursor.getString(cursor.getColumnIndex("filterInfo"));
            c.coreInfo=cursor.getString(cursor.getColumnIndex("coreInfo"));
            c.name=cursor.getString(cursor.getColumnIndex("name"));
            c.addDate=cursor.getString(cursor.getColumnIndex("addDate"));
            items.add(c);
        }
        cursor.close();
        return items;
    }

    public String loadMatrixXhList(PickConfig parameters, int[][] combo) {
        // Stays empty when no row matches or when any exception is caught; otherwise it holds the
        // xhList of the last matching row.
        String ret = "";
        Cursor cursor = null;
        try {
            StringBuilder builder1 = new StringBuilder();
            builder1.append(parameters.primaryCount + "_");
            builder1.append(parameters.secondaryCount + "_");
            builder1.append(parameters.primaryLimit + "_");
            builder1.append(parameters.secondaryLimit + "");
            String name = builder1.toString();

            StringBuilder builder = new StringBuilder();
            builder.append("select xhList");
            builder.append(" from matrixs");
            builder.append(" where matrixType=" + parameters.getStyleCode());
            builder.append(" and siteMode=?");
            builder.append(" and matrixName=?");
            String sql = builder.toString();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(parameters.title), name});

            //更改cursor底层窗口的大小为20M
            if(Build.VERSION.SDK_INT>=28) {
                CursorWindowSetup.prepare();
                CursorWindow cursorWindow = CursorWindowFactory.create("test", 20971520);
                ((AbstractWindowedCursor)cursor).setWindow(cursorWindow);//将原WINDOW覆盖
            }

            while (cursor.moveToNext()) {
                ret = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.i("获取矩阵失败！", e.getMessage());
        }

        return ret;
    }

    public boolean hasMatrixForN(int n)
    {
        // Only rows of matrixType 1 are checked, and the result is whether any such row has this
        // n.
        Cursor cursor=database.rawQuery("select 1 matrixType from matrixs where matrixType=1 and n="+n,null);
        boolean ret=cursor.moveToNext();
        cursor.close();
        return ret;
    }

    public ArrayList loadMatrixNames(PickConfig parameters)
    {
        ArrayList items=new ArrayList();
        // zjbj is compared as a quoted string such as '5_6', built from primaryLimit and
        // secondaryLimit.
        String sql="select matrixName,count from matrixs where matrixType="+parameters.getStyleCode()+" and n="+parameters.secondaryCount+" and zjbj='"+parameters.primaryLimit+"_"+parameters.secondaryLimit+"'";
        Cursor cursor=database.rawQuery(sql,null);
        while(cursor.moveToNext())
        {
            String s=cursor.getString(cursor.getColumnIndex("matrixName"))+"_"+cursor.getString(cursor.getColumnIndex("count"));
            // matrixName and count are joined and split again, so "10_6_5_6" with count 84 becomes
            // {"10","6","5","6","84"}.
            String[] slots=s.split("_");
            items.add(slots);
        }
        cursor.close();
        return items;
    }

    public int getMaxM(PickConfig parameters)
    {
        int max=0;
        // max(m) always returns one row; with no match it is NULL, which getInt reads as 0, the
        // same as the starting value.
        Cursor cursor=database.rawQuery("select max(m) from matrixs where matrixType="+parameters.getStyleCode()+" and n="+parameters.secondaryCount+" and zjbj='"+parameters.primaryLimit+"_"+parameters.secondaryLimit+"'",null);
        while(cursor.moveToNext()){
            max=cursor.getInt(0);
        }
        cursor.close();
        return max;
    }

    public ArrayList loadMatrixStats(PickConfig parameters)
    {
        ArrayList result=new ArrayList();
        try {
            String sql = "select m,n,zjbj,count from matrixs where matrixType=" + parameters.getStyleCode() + " and siteMode=? and n=? and zjbj=?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(parameters.title), "" + parameters.secondaryCount, parameters.primaryLimit + "_" + parameters.secondaryLimit});

            while (cursor.moveToNext()) {
                // Holds m, n, both zjbj parts and count; index 5 is left at 0.
                int stats[] =new int[6];
                String tmp= cursor.getString(2);
                String[] zjbjs=tmp.split("_");
                stats[0]=cursor.getInt(0);
                stats[1]=cursor.getInt(1);
                // zjbj "5_6" gives 5 and 6 here, with 2 passed as the fallback; a zjbj without "_"
                // makes zjbjs[1] throw, and the catch returns the rows collected so far.
                stats[2] = LotteryUtils.parseIntOrDefault(zjbjs[0],2);
                stats[3] = LotteryUtils.parseIntOrDefault(zjbjs[1],2);
                // count is read as a double and truncated toward zero.
                stats[4] = (int)cursor.getDouble(3);
                result.add(stats);
            }
            cursor.close();
        }
        catch (Exception e){
            Log.i("获取矩阵失败！", e.getMessage());
        }
        return result;
    }

    public ArrayList listSiteModes(String n,int maxM){
        int max=100;
        // A maxM below 15 is widened to 100, so maxM 10 admits rows with m up to 100 while maxM 20
        // admits m up to 20.
        String sql="select distinct siteMode from matrixs where matrixType=1 and n="+n+" and m<="+(maxM<15?max:maxM)+" order by siteMode";
        Cursor cursor=database.rawQuery(sql,null);
        ArrayList result=new ArrayList();
        while(cursor.moveToNext()){
            String tmp=cursor.getString(0);
            int ncount= LotteryUtils.parseIntOrDefault(n,0);
            // A siteMode is kept only when its length equals n, so n "5" keeps "12345" and drops
            // "1234".
            if(tmp.length()==ncount)
                result.add(tmp);
        }
        cursor.close();
        return result;
    }

    public ArrayList listZjbj(PickConfig parameters)
    {
        ArrayList list = new ArrayList();
        // Results are sorted as text, so "10_6" comes before "5_6".
        String sql = "select distinct zjbj from matrixs where matrixType=" + parameters.getStyleCode() + " and siteMode=? and n=" + parameters.secondaryCount + " order by zjbj";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(parameters.title)});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
    //更新值
    public boolean updateMatrix(PickConfig parameters,int count,String xhList)
    {
        // Rebuilds the same matrixName key as insertMatrix and changes only xhList and count;
        // false means no row had that type, title and key.
        StringBuilder builder = new StringBuilder();
        builder.append(parameters.primaryCount + "_");
        builder.append(parameters.secondaryCount + "_");
        builder.append(parameters.primaryLimit + "_");
        builder.append(parameters.secondaryLimit + "");
        String s = builder.toString();
        ContentValues values = new ContentValues();
        values.put("xhList", xhList);
        values.put("count", count);
        int i = database.update("matrixs", values, "matrixType=? and siteMode=? and matrixName=?", new String[]{parameters.getStyleCode() + "", parameters.title, s});
        values.clear();
        return i > 0;
    }

}
