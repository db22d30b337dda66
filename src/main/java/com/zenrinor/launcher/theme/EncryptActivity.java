/*
 * Test screen for protecting images kept in a test folder on external storage. On creation it
 * shows an encrypted asset through AssetDrawableLoader and copies the test.png asset to
 * sourcePath. Its encrypt button AES-encrypts that file into encryptedPath, and the decrypt button
 * decodes the result back into the ImageView. The other pair of buttons prepends a six-byte marker
 * to every file in one folder, and strips it again from bytePath for display. Every action runs on
 * the main thread; failures are rethrown as RuntimeException and printed by the click listeners.
 */
package com.zenrinor.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AssetDrawableLoader;
import com.zenrinor.launcher.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptActivity extends AppCompatActivity {
    /**
     * Written by encrypt and read by decrypt, so decrypt needs encrypt to have run first.
     */
    private static final String encryptedPath = Environment.getExternalStorageDirectory().getPath()+"/test/encrypt.png";
    /**
     * Read by removeByte; addByteToFiles writes under the encryp folder instead.
     */
    private static final String bytePath = Environment.getExternalStorageDirectory().getPath()+"/test/byte.png";
    private String sourcePath = Environment.getExternalStorageDirectory().getPath()+"/test/test.png";
    private Button encryptButton;
    private Button decryptButton;
    private Button addByteButton;
    private Button removeByteButton;
    private ImageView imageView;

    /**
     * Decodes the source and re-encodes it as PNG, where quality 100 has no effect because PNG is
     * lossless, then writes the ASCII marker followed by the PNG bytes. A 10,000-byte PNG thus
     * becomes a 10,006-byte file. An undecodable source leaves bitmap null, and the resulting
     * exception is rethrown unchecked.
     */
    public void addByte(String srcPath, String destPath){
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imgData = baos.toByteArray();

            FileOutputStream fos = new FileOutputStream(destPath);
            fos.write("MyByte".getBytes());
            fos.write(imgData);
            fos.flush();
            fos.close();

            Log.d("EncryptActivity", "addByte: "+destPath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the names in the dencryp folder, or null when that folder does not exist; the filter
     * accepts every entry, subfolders included.
     */
    public String[] listImages(){
        File encryptedFile = new File(Environment.getExternalStorageDirectory().getPath()+"/test/dencryp");
        String[] list=null;
        if (encryptedFile.exists()) {
            list = encryptedFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return true;
                }
            });
            // File.list can return null even when the path exists, for example on an I/O error,
            // hence the empty-array fallback.
            for (String l:list != null ? list : new String[0]
                 ) {
                Log.d("EncryptActivity", "listImages: " + l);
            }
        }


        return list;
    }

    /**
     * Copies each listed file into the encryp folder under the same name, marker added. That
     * folder must already exist; otherwise the first write throws and the loop stops, keeping the
     * files written before it.
     */
    public void addByteToFiles() {
        String[] list = listImages();
        if(list!=null) {
            for (String l : list
                    ) {
                addByte(Environment.getExternalStorageDirectory().getPath()+"/test/dencryp/" + l
                        , Environment.getExternalStorageDirectory().getPath()+"/test/encryp/" + l);
            }
        }
    }
    /**
     * Only the first chunk is trimmed: for a 10,006-byte file the first read yields 1024 bytes, of
     * which the 1018 after the marker are kept, and later chunks are copied whole, giving back
     * 10,000 bytes. It assumes that first read returns at least the six marker bytes.
     */
    public void removeByte(){
        try {
            File file = new File(bytePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream outByte = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len = 0;
            int m=0;
            while ((len = fis.read(buffer)) != -1) {
                if(m==0) {
                    outByte.write(buffer, "MyByte".length(), len - "MyByte".length());
                } else {
                    outByte.write(buffer, 0, len);
                }
                m++;
            }
            fis.close();
            outByte.close();
            byte[] imgData = outByte.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            imageView.setImageBitmap(bitmap);
        }catch (Exception e){
            throw new RuntimeException(e);
        }

    }

    /**
     * Streams sourcePath through the cipher into encryptedPath in 1024-byte chunks. "AES" with no
     * mode or padding takes the provider's default transformation, so decrypt must use the same
     * transformation string and key bytes.
     */
    public void encrypt(){
        try {
            FileInputStream fis = new FileInputStream(sourcePath);
            FileOutputStream fos = new FileOutputStream(encryptedPath);
            SecretKeySpec sks = new SecretKeySpec("PLACEHOLDER_KEY1".getBytes(), "AES");
            //This is our encryption method
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            //Here you read from the file in put stream and write to the cipher
            //output stream which will encrypt the data as it is written
            int b;
            byte[] d = new byte[1024];
            while((b = fis.read(d)) != -1) {
                cos.write(d, 0, b);
            }
            //Close the streams
            cos.flush();
            // Closing the cipher stream writes the cipher's final block and also closes fos;
            // without it the output would be cut short.
            cos.close();
            fis.close();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts the whole file into memory before decoding; output that is not an image makes
     * decodeByteArray return null, which clears the ImageView.
     */
    public void decrypt(){
        try {
            FileInputStream fis = new FileInputStream(encryptedPath);
            ByteArrayOutputStream outByte = new ByteArrayOutputStream(1024);
            //create the decryption cipher
            //AES is used for whole file encryption
            SecretKeySpec sks = new SecretKeySpec("PLACEHOLDER_KEY1".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);

            //Create a special input stream to read an decrypt the file
            CipherInputStream cis = new CipherInputStream(fis, cipher);
            int b;
            byte[] d = new byte[1024];
            while((b = cis.read(d)) != -1) {
                outByte.write(d, 0, b);
            }
            outByte.flush();
            outByte.close();
            cis.close();

            byte[] imgData = outByte.toByteArray();
            // BitmapFactory.decodeByteArray()从字节数组中加载出图片
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            imageView.setImageBitmap(bitmap);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.encrypt_activity);
        Log.d("EncryptActivity", "onCreate: ");
        encryptButton= (Button) findViewById(R.id.main_encrypt);
        decryptButton= (Button) findViewById(R.id.main_decrypt);
        addByteButton= (Button) findViewById(R.id.main_addbyte);
        removeByteButton= (Button) findViewById(R.id.main_removebyte);

        imageView= (ImageView) findViewById(R.id.main_img);
        Drawable d= AssetDrawableLoader.loadEncryptedDrawable(this,"google_chrome.png");
        imageView.setImageDrawable(d);

        File sourceFile = new File(sourcePath);

        // A failed copy is only logged, so encrypt later fails on the missing source and its click
        // listener prints that exception.
        try {
            // 将 assets 中的图片写入文件
            FileUtils.writeToFile(sourceFile,getAssets().open("test.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        encryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    imageView.setImageBitmap(null);
                    encrypt();
                    // Reached only if encrypt returns normally; a thrown RuntimeException skips
                    // the toast and is printed below.
                    Toast.makeText(getApplicationContext(),"加密完成",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        decryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    decrypt();
                    Toast.makeText(getApplicationContext(),"解密完成",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        addByteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    imageView.setImageBitmap(null);
                    addByteToFiles();
                    Toast.makeText(getApplicationContext(),"加密完成",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        removeByteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    removeByte();
                    Toast.makeText(getApplicationContext(),"解密完成",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
