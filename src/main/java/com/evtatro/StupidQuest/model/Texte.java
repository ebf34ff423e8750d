/*
 * Wraps one text string that Simple XML maps to and from a single contenu element; TextSerializer
 * builds it from a raw resource.
 */
package com.evtatro.StupidQuest.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
    public class Texte implements Serializable {
        public String getContenu() {
            return contenu;
        }

        public void setContenu(String texte) {
            this.contenu = texte;
        }

        @Element
        private String contenu;


    }
