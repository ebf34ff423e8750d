/*
 * Loads a Texte from an XML file kept as a raw Android resource. init names the resource, and the
 * context must also be set. read then resolves the name, reads the stream into a string, closes
 * the stream and parses the string with Simple XML.
 */
package com.evtatro.StupidQuest.serializer;

import android.content.Context;

import com.evtatro.StupidQuest.model.Texte;
import com.evtatro.StupidQuest.utils.XmlFileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TextSerializer {

    private Context context;
    private String typeTexte;
    private Serializer serializer = new Persister();
    private File xmlFile;

    public String getTypeTexte() {
        return typeTexte;
    }

    public void setTypeTexte(String typeTexte) {
        this.typeTexte = typeTexte;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public Texte read() {
        InputStream stream;
        Texte texte;
        // When typeTexte matches no raw resource the identifier is 0, and openRawResource then
        // throws; read does not catch that exception.
        int ll_res = getContext().getResources().getIdentifier(typeTexte, "raw", context.getPackageName());

        stream = context.getResources().openRawResource(ll_res);


        //creating XMLStringFromInputStream object
        XmlFileReader reader = new XmlFileReader();

        //getting string
        String xmlString = reader.getXMLStringFromInputStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A parse failure is printed and read returns null instead of throwing.
            texte = serializer.read(Texte.class, xmlString);

        } catch (Exception e) {

            System.out.println(e.toString());

            texte = null;
        }

        return texte;
    }

    public void init(String typeTexte) {
        this.setTypeTexte(typeTexte);
    }

}
