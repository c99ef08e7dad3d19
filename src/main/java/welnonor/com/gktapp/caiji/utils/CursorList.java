/*
 * Collects cursors in a lazily created list so they can be closed together. close shuts each
 * non-null cursor and then empties the list, so the same instance can be reused.
 */
package welnonor.com.gktapp.caiji.utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一管理并关闭多个 Cursor
 */
public class CursorList{
    private Cursor mCursor;
    private List<Cursor> mCursors;
    public void addCursor(Cursor cur){
        getmCursors().add(cur);
    }
    public List<Cursor> getmCursors() {
        if(mCursors==null){
            mCursors=new ArrayList<>();
        }
        return mCursors;
    }
    public void clear(){
        getmCursors().clear();
    }

    public void close(){
        int length = getmCursors().size();
        for(int i=0;i<length;i++){
            if(mCursors.get(i)!=null){
                mCursors.get(i).close();
            }
        }
        clear();
    }
}
