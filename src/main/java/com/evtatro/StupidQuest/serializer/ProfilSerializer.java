/*
 * Loads and saves a Profil as XML through Simple XML's Persister, using the file set with
 * setXmlFile. Each write first copies the current file to the backup set with setXmlFilebck, so
 * both files must be set before writing. read returns null instead of throwing.
 */
package com.evtatro.StupidQuest.serializer;

import android.util.Log;

import com.evtatro.StupidQuest.model.Profil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProfilSerializer {

    private File xmlFile;
    private File xmlFilebck;
    private Serializer serializer = new Persister();


    public File getXmlFile() {
        return xmlFile;
    }

    public void setXmlFile(File xmlFile) {
        this.xmlFile = xmlFile;
    }


    public File getXmlFilebck() {
        return xmlFilebck;

    }

    public void setXmlFilebck(File xmlFilebck) {
        this.xmlFilebck = xmlFilebck;
    }


    public void deleteProfil(File f) {

        f.delete();
    }

    /**
     * The argument only decides whether to act. The read and write both use xmlFile, and the two
     * newest saves are dropped; a file that cannot be read is left as it is.
     */
    public void deleteLAstSaved(File file) {
        if (existProfil(file)) {
            Profil p;

            p = this.read();
            if (p != null) {
                p.deleteLastSaved(2);
                this.write(p);
            }
        }
    }


    /**
     * ecriture du profil
     *
     * @param p
     */
    public void write(Profil p) {

        try {

            // On the first save there is no profile file yet; the copy's FileNotFoundException is
            // ignored so the write still happens. Any other IOException from the copy goes to the
            // outer catch, and nothing is written.
            try {
                copy(xmlFile, xmlFilebck);
            } catch (FileNotFoundException e) {
            }

            try {
                // A failure here is printed and the method returns; the backup still holds the
                // earlier contents.
                serializer.write(p, xmlFile);


            } catch (Exception e) {

                e.printStackTrace();
            }
        } catch (Exception ex) {
            Log.e("Save Error : ", ex.getMessage());
            ex.printStackTrace();
        }


    }


    /**
     * lecture des profil du pj
     */
    public Profil read() {
        Profil p = null;

        // Returns null both when the file is missing and when it cannot be parsed, so callers must
        // check for null.
        if (xmlFile.exists()) {
            try {

                p = serializer.read(Profil.class, xmlFile);


            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return p;

    }

    /**
     * Vérifier ici que l'utilisateur n'existe pas déja.
     *
     * @param file
     * @return b
     */
    public Boolean existProfil(File file) {
        Boolean b;

        try {

            b = file.exists();
        } catch (Exception e) {
            Log.d("existprofil Error : ", e.getMessage());
            b = false;
        }
        return b;
    }


    /**
     * Copies the whole of src through file channels into dst, which FileOutputStream creates or
     * truncates first; src must exist.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }


}
