package com.evtatro.StupidQuest.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XmlFileReader {
	 
    /**
     * Lines are joined with no separator, so line breaks are lost. The default charset is used. On
     * a read error the text read so far is returned.
     */
    public String getXMLStringFromInputStream(InputStream inputStream){
        String strXML = "";
        
        //Create bufferReader to read the inputStream
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String strEachLine;
        
        //Create StringBuilder strBuilder to store each line of BufferedReader
        StringBuilder strBuilder = new StringBuilder();
        
        try {
            while ((strEachLine = reader.readLine()) != null) {
                strBuilder.append(strEachLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
                
        //Assign strXML with StringBuilder collecting all the lines
        strXML = strBuilder.toString();
        return strXML;
    }
}
