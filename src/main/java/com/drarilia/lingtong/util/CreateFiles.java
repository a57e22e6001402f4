/*
 * Reads, checks, deletes, creates and appends to text files under an app folder. Each call picks
 * the folder again: the external-storage folder if storage is mounted, otherwise the internal data
 * path, so results can differ if the mount state changes between calls. CreateText makes the
 * folder and file and returns the full path, which is the name print expects, since print opens
 * its argument directly. The other methods take a bare file name and join it to the chosen folder.
 */
package com.drarilia.lingtong.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateFiles {
    private static String path =  "/data/data/com.drarilia.lingtong/abbc/";
    private static String sdcard_path =  Environment.getExternalStorageDirectory()+ File.separator+"abbc"+File.separator;
    /**
     * True only when external storage reports MEDIA_MOUNTED; this decides which of the two folders
     * every method uses.
     */
    private boolean isHaveSdCard(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the whole file as UTF-8 in one read sized by available(). On any failure, such as a
     * missing file, it prints the stack trace and returns an empty string.
     */
    public String readFileSdcardFile(String fileName) throws IOException{
        String res="";
        String file_path = path;
        if(isHaveSdCard()){
            file_path = sdcard_path;
        }
        FileInputStream fin = null;
        try{
            fin = new FileInputStream(file_path+"/"+fileName);
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer,"UTF-8");
            fin.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(fin != null){
                try{
                    fin.close();
                }catch(IOException e){}
            }
        }
        return res;
    }


    public boolean checkFileExists(String fileName) {


        String file_path = path;
        if(isHaveSdCard()){
            file_path = sdcard_path;
        }
        String filenameTemp = file_path + "/" + fileName;
        File file = new File(filenameTemp);
        if(!file.exists()){
            return false;
        } else {
            return true;
        }
    }

    public void deleteFile(String fileName) {

        String file_path = path;
        if(isHaveSdCard()){
            file_path = sdcard_path;
        }
        String filenameTemp = file_path + "/" + fileName;
        File file = new File(filenameTemp);
        // Directories are left alone; only an existing regular file is deleted.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Makes any missing folders and an empty file, ignoring failures from either step, and returns
     * the path whether or not creation worked.
     */
    public String CreateText(String fileName) throws IOException{

        String file_path = path ;
        if(isHaveSdCard()){
            file_path = sdcard_path;
        }
        File folder=new File(file_path);
        if(!folder.exists()){
            try{
                folder.mkdirs();
            }catch(Exception e){

            }
        }
        String filenameTemp = file_path+"/"+fileName;
        File file = new File(filenameTemp);
        if(!file.exists()){
            try{
                file.createNewFile();
            }catch(Exception e){

            }
        }
        return filenameTemp;
    }
    /**
     * Appends to the file at fileName, which is a full path, not a name in the app folder. With
     * flag above zero, the line gets a yyyy-MM-dd HH:mm:ss timestamp and "[]" in front and ends
     * with "\n"; newLine then adds another break, so those entries are followed by a blank line.
     */
    public void print(String str,String fileName,int flag){
        FileWriter fw=null;
        BufferedWriter bw=null;
        try{
        String line;
        if(flag>0){
            SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = tempDate.format(new Date()).toString();
             line=datetime+"[]"+str+"\n";
        }else{
             line=str;
        }
        fw  = new FileWriter(fileName, true);
        bw = new BufferedWriter(fw);
        bw.write(line);
        bw.newLine();
        bw.flush();
        bw.close();
        fw.close();
        }catch(IOException e){
            e.printStackTrace();
            // On a write error, the writers are closed here because the normal close calls in the
            // try block were skipped.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ioException) {}
        }
    }
}
