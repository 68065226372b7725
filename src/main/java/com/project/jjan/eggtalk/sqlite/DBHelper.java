/*
 * Stores captured notifications in one SQLite table, noti, where each row is a message and the
 * rows sharing package_name and subtext form a room. A lazily created singleton serves callers.
 * Every insert, update, delete and query method opens the database itself and closes it before
 * returning. On first creation the table is seeded with eight guide messages that form one room;
 * the version 2 upgrade adds a composite index. Room queries pick the latest row per room together
 * with its unread count, and chat queries page through one room's rows newest first.
 */
package com.project.jjan.eggtalk.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.project.jjan.eggtalk.data.KakaoChatData;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.data.NotiData;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{
    private static String DBNAME = "eggtalk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers.
     */
    private static int VERSION = 2;
    private static DBHelper instance;


    /**
     * Builds the helper on the first call and returns the same instance afterwards; the Context
     * passed in later calls is ignored.
     */
    public static DBHelper getInstance(Context context)
    {
        if( instance == null )
        {
            instance = new DBHelper( context );
        }

        return instance;
    }


    public DBHelper(Context context)
    {
        super( context, DBNAME, null, VERSION );
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // idx uses AUTOINCREMENT, so ids are never reused and a larger idx always means a later
        // insert. datetime is filled with local time at insert. is_group and is_view hold 0 or 1.
        sqLiteDatabase.execSQL( "create table noti " +
                                    "( " +
                                    "    idx                   integer    primary key autoincrement   , " +
                                    "    package_name          text   , " +
                                    "    package_label         text   , " +
                                    "    title                 text   , " +
                                    "    text                  text   , " +
                                    "    subtext               text   , " +
                                    "    large_icon_file_path  text   , " +
                                    "    picture_file_path     text   , " +
                                    "    is_group              integer   , " +
                                    "    is_view               integer   , " +
                                    "    datetime              datetime   default ( datetime( 'now', 'localtime' ) )" +
                                    ")" );
        // This index covers the package_name and subtext lookups and unread counts that every room
        // query uses.
        sqLiteDatabase.execSQL( "create index index_package_name_sub_text on noti (package_name, subtext)" );

        // 앱 사용 안내 대화를 기본으로 넣어 둔다.
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "", "알림 권한을 꼭 설정해야 하나요?", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        // All eight seed rows have an empty package name and the same subtext, so they appear as
        // one room. They go through insertHelper with the database handed to onCreate, because
        // calling getWritableDatabase inside onCreate is a recursive open that SQLiteOpenHelper
        // rejects.
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "개발자", "네! [알톡]은 카톡 푸시 알림에서 내용을 받아오는 것이기 때문에 꼭 알림 권한이 있어야합니다!", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "", "권한 설정했는데 카톡 메시지를 못받아요!", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "개발자", "[카카오톡 설정 - 알림 - 알림 내용]이 이름+메시지로 되어있는지 확인해주세요!", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "", "카톡 대화 내용은 못불러오나요?", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "개발자", "아쉽게도 [알톡]을 설치한 다음에 오는 카톡 메시지만 저장됩니다 ㅠㅠ", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "", "사진이 안보여요!", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
        insertHelper( sqLiteDatabase, new NotiData( -1L, "", "", "개발자", "이전에는 미리보기 사진 사이즈로 1개를 볼 수 있었는데 카카오에서 막은 것 같습니다 ㅠㅠ\n나중에 기능이 추가되면 적용하도록 하겠습니다!", "앱 사용 전에 읽어보세요!", "", "", "", "",  false, false ) );
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // Applies each version step in order. For example, going from 1 to 2 runs case 2 once. A
        // fresh install at version 2 goes through onCreate instead, which already creates the
        // index.
        for( int i = oldVersion + 1 ; i <= newVersion ; i++ )
        {
            switch( i )
            {
                case 2:
                    sqLiteDatabase.execSQL( "create index index_package_name_sub_text on noti (package_name, subtext)" );
                    break;
            }
        }
    }


    /**
     * Writes the same columns as insertNoti but on the database passed in, and does not close it.
     * SQLite fills idx and datetime.
     */
    private void insertHelper(SQLiteDatabase db, NotiData noti)
    {
        ContentValues cv = new ContentValues();
        cv.put( "package_name", noti.getPackageName() );
        cv.put( "package_label", noti.getPackageLabel() );
        cv.put( "title", noti.getTitle() );
        cv.put( "text", noti.getText() );
        cv.put( "subtext", noti.getSubText() );
        cv.put( "large_icon_file_path", noti.getLargeIconFilePath() );
        cv.put( "picture_file_path", noti.getPictureFilePath() );
        // Booleans are written as the strings "1" and "0". The column's integer affinity stores
        // them as integers, so the readers compare getInt to 1.
        cv.put( "is_group", noti.isGroup() ? "1" : "0" );
        cv.put( "is_view", noti.isView() ? "1" : "0" );

        db.insert( "noti", null, cv );
    }


    public long insertNoti(NotiData noti)
    {
        ContentValues cv = new ContentValues();
        cv.put( "package_name", noti.getPackageName() );
        cv.put( "package_label", noti.getPackageLabel() );
        cv.put( "title", noti.getTitle() );
        cv.put( "text", noti.getText() );
        cv.put( "subtext", noti.getSubText() );
        cv.put( "large_icon_file_path", noti.getLargeIconFilePath() );
        cv.put( "picture_file_path", noti.getPictureFilePath() );
        cv.put( "is_group", noti.isGroup() ? "1" : "0" );
        cv.put( "is_view", noti.isView() ? "1" : "0" );

        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new row id, or -1 on failure. The listener service passes this id on
        // to selectKakaoRoom or selectKakaoChat.
        long idx = db.insert( "noti", null, cv );

        // Every method reopens the database through getWritableDatabase, so each call is
        // self-contained.
        db.close();

        return idx;
    }


    /**
     * Marks every message of one room as read, which brings that room's new_count to 0.
     */
    public void updateAllChatView(String packageName, String roomName)
    {
        String sql = "update noti   set is_view = 1" +
                         " where package_name = ?" +
                         "   and subtext = ?";

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL( sql, new String[]{ packageName, roomName } );

        db.close();
    }


    /**
     * Marks a single message as read. idx is a long, so the concatenated text can only be digits
     * or a minus sign.
     */
    public void updateChatView(long idx)
    {
        String sql = "update noti   set is_view = 1" +
                         " where idx = " + idx;

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL( sql );

        db.close();
    }


    /**
     * Removes every row of the room. Icon files written by the listener service are left on disk.
     */
    public void deleteRoom(String packageName, String roomName)
    {
        String sql = "delete from noti where package_name = ?" +
                            "   and subtext = ?";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL( sql, new String[]{ packageName, roomName } );

        db.close();
    }


    /**
     * A row is kept only when it has the highest idx in its package_name and subtext group, which
     * makes it the room's latest message. new_count counts that room's rows with is_view 0.
     * lastIdx is a row offset, not an idx. For example, lastIdx 20 and count 20 return the 21st to
     * 40th rooms by newest datetime.
     */
    public List<KakaoRoomData> selectKakaoRoomList(long lastIdx, long count)
    {
        String sql = "select a.subtext" +
                         "     , a.text" +
                         "     , strftime( '%Y/%m/%d %H:%M', a.datetime ) as date_time" +
                         "     , a.large_icon_file_path" +
                         "     , a.is_group" +
                         "     , ( select count( * ) from noti b where b.package_name = a.package_name and b.subtext = a.subtext and b.is_view = 0 ) as new_count" +
                         "     , package_name" +
                         "  from noti a" +
                         " where a.idx = ( select max( b.idx )" +
                         "                   from noti b" +
                         "                  where b.package_name = a.package_name" +
                         "                    and b.subtext = a.subtext )" +
                         " order by a.datetime desc" +
                         " limit " + lastIdx + ", " + count;

        List<KakaoRoomData> kakaoRoomList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery( sql, null );
        while( c.moveToNext() )
        {
            String roomName = c.getString( 0 );
            String text = c.getString( 1 );
            String dateTime = c.getString( 2 );
            String picturePath = c.getString( 3 );
            // Column 4 is is_group, read back as true only when it is stored as 1.
            boolean isGroup = c.getInt( 4 ) == 1;
            int newCount = c.getInt( 5 );
            String packageName = c.getString( 6 );

            KakaoRoomData kakaoRoom = new KakaoRoomData( roomName, text, dateTime, picturePath, isGroup, newCount, packageName );
            kakaoRoomList.add( kakaoRoom );
        }
        c.close();

        db.close();

        return kakaoRoomList;
    }


    /**
     * Takes a message idx, such as the one insertNoti returns, and builds the room summary from
     * that row plus its room's unread count. Returns null when no row has that idx.
     */
    public KakaoRoomData selectKakaoRoom(long roomIdx)
    {
        String sql = "select a.subtext" +
                         "     , a.text" +
                         "     , strftime( '%Y/%m/%d %H:%M', a.datetime ) as dateTime" +
                         "     , a.large_icon_file_path" +
                         "     , a.is_group" +
                         "     , ( select count( * ) from noti b where b.package_name = a.package_name and b.subtext = a.subtext and b.is_view = 0 ) as new_count" +
                         "     , a.package_name" +
                         "  from noti a" +
                         " where a.idx = '" + roomIdx + "'";

        SQLiteDatabase db = getWritableDatabase();

        KakaoRoomData kakaoRoom = null;
        Cursor c = db.rawQuery( sql, null );
        // idx is the primary key, so at most one row comes back and the loop runs zero or one
        // time.
        while( c.moveToNext() )
        {
            String roomName = c.getString( 0 );
            String text = c.getString( 1 );
            String dateTime = c.getString( 2 );
            String picturePath = c.getString( 3 );
            boolean isGroup = c.getInt( 4 ) == 1;
            int newCount = c.getInt( 5 );
            String packageName = c.getString( 6 );

            kakaoRoom = new KakaoRoomData( roomName, text, dateTime, picturePath, isGroup, newCount, packageName );
        }
        c.close();

        db.close();

        return kakaoRoom;
    }


    /**
     * Pages through one room's messages newest first by idx, with lastIdx used as an offset. Each
     * item takes its room name from the roomName argument, not from the row.
     */
    public List<KakaoChatData> selectKakaoChatList(String packageName, String roomName, long lastIdx, long count)
    {
        // datetime 필드를 년/월/일, 시/분으로 분리해야 한다.
        String sql = "select a.idx" +
                         "     , a.title" +
                         "     , a.text" +
                         "     , a.large_icon_file_path" +
                         "     , a.picture_file_path" +
                         "     , strftime( '%Y/%m/%d', a.datetime ) as date" +
                         "     , strftime( '%H:%M', a.datetime ) as time" +
                         "     , a.is_view" +
                         "  from noti a" +
                         " where a.package_name = ?" +
                         "   and a.subtext = ?" +
                         " order by a.idx desc" +
                         " limit " + lastIdx + ", " + count;

        List<KakaoChatData> kakaoChatDataList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery( sql, new String[]{ packageName, roomName } );
        while( c.moveToNext() )
        {
            long idx = c.getLong( 0 );
            String title = c.getString( 1 );
            String text = c.getString( 2 );
            String picturePath = c.getString( 3 );
            // Column 3 is the sender's large icon path, passed on as picturePath. Column 4 is the
            // separate picture_file_path column.
            String pictureFilePath = c.getString( 4 );
            String date = c.getString( 5 );
            String time = c.getString( 6 );
            boolean view = c.getInt( 7 ) == 1;

            KakaoChatData kakaoChat = new KakaoChatData( idx, roomName, title, text, picturePath, pictureFilePath, date, time, view );
            kakaoChatDataList.add( kakaoChat );
        }
        c.close();

        db.close();

        return kakaoChatDataList;
    }


    /**
     * Returns the single message with this idx, using its subtext as the room name, or null when
     * there is no such row.
     */
    public KakaoChatData selectKakaoChat(long chatIdx)
    {
        String sql = "select a.subtext" +
                         "     , a.title" +
                         "     , a.text" +
                         "     , a.large_icon_file_path" +
                         "     , a.picture_file_path" +
                         "     , strftime( '%Y/%m/%d', a.datetime ) as date" +
                         "     , strftime( '%H:%M', a.datetime ) as time" +
                         "     , a.is_view" +
                         "  from noti a" +
                         " where a.idx = '" + chatIdx + "'";

        SQLiteDatabase db = getWritableDatabase();

        KakaoChatData kakaoChat = null;
        Cursor c = db.rawQuery( sql, null );
        while( c.moveToNext() )
        {
            String roomName = c.getString( 0 );
            String title = c.getString( 1 );
            String text = c.getString( 2 );
            String picturePath = c.getString( 3 );
            String pictureFilePath = c.getString( 4 );
            String date = c.getString( 5 );
            String time = c.getString( 6 );
            boolean view = c.getInt( 7 ) == 1;

            kakaoChat = new KakaoChatData( chatIdx, roomName, title, text, picturePath, pictureFilePath, date, time, view );
        }
        c.close();

        db.close();

        return kakaoChat;
    }

}
