/*
 * Converts a whole file to Base64 and back: encodeFile reads every byte of the file into one array
 * and passes it to the project's Base64 encoder, and decodeFile decodes Base64 bytes and writes
 * the result to a target path. The string overloads convert to and from bytes with the platform
 * default charset. Failures in reading, decoding or writing come back as null or false, with no
 * exception or log.
 */
package cn.alvavia.framework.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将文件转成base64 的字符串<br/>
 * 将base64的字符串信息恢复为文件
 */
public class FileBase64 {       
    /**
     * 根据文件路径，读取文件返回base64编码后字符串
     * 
     * @param filePath 文件路径
     * @return base64编码后字符串
     */
    public static String encodeFileToString(String filePath) {
        // A null from encodeFile, such as for an unreadable path, makes the String constructor
        // throw NullPointerException.
        return new String(encodeFile(filePath));
    }
    
    /**
     * 根据文件路径,读取文件返回base64编码后字节数组
     * @param path 文件路径
     * @return base64编码后字节数组
     */
    public static byte[] encodeFile(String path) {  
        if(path == null ||path.trim().length() <= 0) return null;  
        InputStream in = null;  
        byte[] data = null;  
        //读取文件字节数组  
        try   {  
            in = new FileInputStream(path);         
            // The buffer is sized from the file's length and filled completely.
            data = new byte[(int) new File(path).length()];
            // readFully throws EOFException, an IOException, if the file yields fewer bytes than
            // its reported length, which gives null.
            new DataInputStream(in).readFully(data);
        }  
        catch (IOException e)  {  
            return null;  
        } finally {  
            if (null != in) {  
                try {
                    in.close();
                } catch (IOException e) {
                    // A return inside finally replaces the pending result, so a failed close
                    // discards the read bytes and gives null.
                    return null;
                }
            }  
        }  
        return data == null ? null : Base64.encodeToByte(data, false);
    }  
    
    /**
     * 根据字符串和需要生成的目标文件路径
     * 对base64字符串进行解码,生成文件
     * @param base64  base64字符串
     * @param descpath 生成的文件路径
     * @return 是否生成成功
     */
    public static boolean decodeFile(String base64, String descpath) {
        return decodeFile(base64.getBytes(), descpath);
    }
    
    /**
     * 根据base64字节数组和需要生成的目标文件路径
     * 对base64字符串进行解码,生成文件
     * @param base64  base64字节数组
     * @param descpath 生成的文件路径
     * @return 是否生成成功
     */
    public static boolean decodeFile(byte[] base64, String descpath)  {  
        if (base64 == null || descpath  == null || descpath.trim().length() <= 0) return false;  
        OutputStream out = null;  
        try {  
            //base64解码  
            byte[] b = Base64.decode(base64);  
            for (int i = 0; i < b.length; ++i)  {  
                if (b[i] < 0)  {  
                    b[i] += 256;  
                }  
            }  
            // Creates the target file or truncates an existing one; a failure after this point can
            // leave a partly written file while the method returns false.
            out =new FileOutputStream(descpath);  
            out.write(b);  
            out.flush();  
        }  
        catch (Exception e) {  
            return false;  
        }  
        finally  {  
            if (out != null) {  
                try {
                    out.close();
                } catch (IOException e) {
                    return false;
                }  
            }  
        }  
        return true;  
    }  

    
    /**
     * Sample round trip through both the byte and string forms; the result flags of decodeFile are
     * ignored.
     */
    public static void main(String[] args)  
    {  
        //根据路径读取文件,并转换为base64  
        byte[] b1 = encodeFile("E:/Develope/data/全省号码.txt");
             
        //对base64进行解码,并且生成文件  
        decodeFile(b1, "e:/temp/mytestfile.txt");
              
        String b2 = encodeFileToString("E:/Develope/data/全省号码.txt");
        System.out.println(b2.getBytes().length);
        //对base64进行解码,并且生成文件  
        decodeFile(b2, "e:/temp/mytestfile2.txt");
    }
}
