package com.ar.brarono;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public FileCache(Context context){
        //Use external storage when mounted, else the app's cache dir
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir=new File(Environment.getExternalStorageDirectory(),"LazyList");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    public File getFile(String url){
        //Files are named by the hash code of the key
        String filename=String.valueOf(url.hashCode());
        // Different urls with equal hash codes map to one file, and a negative hash gives a name
        // starting with "-". Only a path is built here; no file is created.
        File f = new File(cacheDir, filename);
        return f;
        
    }
    
}
