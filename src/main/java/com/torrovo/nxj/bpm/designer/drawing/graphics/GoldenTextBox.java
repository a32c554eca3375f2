package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

public class GoldenTextBox {
    private double lastWidth = 0.0;
    private double avgWidth = 0.0;
    private double currentHeight = 0.0;
    private static int MARGIN = 10;
    private int lineHeight = 0;
    
    public GoldenTextBox( Dimension initRect, int lineHeight, String allText, Font font ) {
        this.lineHeight = lineHeight;
        StringTokenizer strTok = new StringTokenizer(allText, " ");
      
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false );
        
        lastWidth = initRect.getWidth();
        currentHeight = initRect.getHeight();
        
        double width = 0.0;
        double maxWidth = 0.0;
        Rectangle2D rect = null;
        String token = null;
        while ( strTok.hasMoreTokens() ) {
            token = strTok.nextToken();
            width = font.getStringBounds(token, frc).getWidth();
            
            avgWidth += ( width - avgWidth ) / 2.0;

            if( maxWidth<width )
                maxWidth = width;

        }
    }

    public GoldenTextBox() {
        super();
    }

    /**
     * Grows the width by the average word width until a rectangle
     * with golden ratio proportions covers more than the current area.
     */
    public Rectangle getPreferredBounds() {
        Rectangle rect = null;
        double  newHeight = 0.0;
        double totalArea = currentHeight * lastWidth;
        System.out.println( "total area: " + totalArea );
        while ( true ) {
            newHeight = lastWidth / 1.618; //golden ratio
            if( totalArea<lastWidth * newHeight ) {
                return new Rectangle( (int)lastWidth, (int)newHeight );
            } else {
                if( avgWidth<=0.0 )
                    return new Rectangle( (int)lastWidth, (int)newHeight );
                lastWidth += avgWidth;
                System.out.println( "new area: " + lastWidth * newHeight );
            }
        }
    }

    // tries to insert line breaks every iInterval characters at word boundaries
    public String formatString(String strOrig,int iInterval,boolean b)
    {
        int lPos = 0;
        int iPosCounter = 0;
        int lFinalLen = 0;
        int lBeginPos = 0;
        int lEndPos = 0;
        int iWordLen = 0;
        int iWordPos = 0;
        int dWrapThresh = 0;
        //we'll start by getting the final string length
        lFinalLen=strOrig.length();
        //now we setupour new string
        String sString=new String(strOrig);
        do{
            //are we at the interval?
            if(iPosCounter==iInterval){
                //Reset the counter
                iPosCounter=0;
                //we go back from this (lPos) offset
                for(lBeginPos=lPos; lBeginPos>0 &&
                        sString.charAt(lBeginPos)!=' ';lBeginPos--);
                //we go forward from this(lPos) offset
                for(lEndPos=lPos; lEndPos<=lFinalLen &&
                        (lEndPos==lFinalLen || sString.charAt(lEndPos)!=' ');lEndPos++);
                //set the word len
                iWordLen=(lEndPos-1)-(lBeginPos+1);
                //set the position of the split word. If it's split towards
                //the beginning we compare here
                iWordPos=lPos-(lBeginPos+1);
                //set the treshold for wrapping. Make sure it's a whole number
                dWrapThresh=iWordLen/2;
                //are we still in the limit?
                if(lEndPos>sString.length())
                    break;
                //check to see where the word's carcass is located(towards the
                // start or end)and split it accordingly.
                if(iWordPos>=dWrapThresh)
                    //now we split from the current position waaay forward
                    sString=sString.substring(0,lEndPos)+"\n"+
                            sString.substring(lEndPos+1);
                else if(lBeginPos>0)
                    //now we split from the current position waaay back
                    sString=sString.substring(0,lBeginPos)+"\n"+
                            sString.substring(lBeginPos+1);
                lFinalLen=sString.length();
            }
            //we just op the interval counter.
            iPosCounter++;
            //check to see if we're going after the last known \n
            if(lPos>0 && sString.charAt(lPos)=='\n')
                //reset the counter in this case
                iPosCounter=0;
        }while(++lPos<lFinalLen);
        modified = sString;
        return modified;
    }

	
    /**
    * Breaks the text into lines of at most nCol characters without splitting words.
    *
    * @param text
    * @param nCol
    */
    public String formatString( String text, int nCol )
    {
        int longestWordLen = getLongestWordLength(text);
        //if the col width is less than the longest word then set the col width accordingly
        nCol = longestWordLen>nCol?longestWordLen:nCol;

        StringTokenizer strTok = new StringTokenizer(text, "\n");
        strTok.countTokens();

        //keep it here, class visibility
        modified = "";
        String leftOver = "";
        do{
                leftOver = chopchopString( nCol, strTok );
                strTok = new StringTokenizer(leftOver, "\n");
        }while( leftOver.trim().length()>0);
        return modified;
    }


    private String modified = "";

    private String chopchopString( int nCol, StringTokenizer strTok )
    {
        String leftOver = "";
        String line = null;
        int curIndex = 0;
        //keeps the index to the word that the max col width will chop off into
        int prefLengthIndex = 0;
        String chunk = null;
        String extract = null;
        while( strTok.hasMoreTokens() )
        {
                line = strTok.nextToken();
                //tack up the leftOver from the passed line
                line = leftOver + " " + line ;
                leftOver = "";
                prefLengthIndex = nCol;
                if( line.trim().length()<=nCol )
                {
                    modified += line + "\n";
                    continue;
                }

                //dont let the nCol split a word in half.
                while( line.charAt( prefLengthIndex )!=' ' )
                    prefLengthIndex--;

                //select an extract from the line
                extract = line.substring( 0, prefLengthIndex );
                //retreive the leftOver from the line
                leftOver = line.substring( prefLengthIndex+1 ).trim();

                //we deliminate the extract by spaces and reassemble the words in syntactically perfect
                //spacing grammar (ie. a single space between words)
                StringTokenizer inLineStrTok = new StringTokenizer(extract);
        
                chunk = "";
                while( inLineStrTok.hasMoreTokens() )
                {
                        chunk+= " " + inLineStrTok.nextToken();
                }
                modified +=  chunk + "\n";
        }
        return leftOver;
    }

    private int getLongestWordLength( String text )
    {
        StringTokenizer strTok = new StringTokenizer(text);
        int maxLen = 0;
        int len;
        while( strTok.hasMoreTokens() )
        {
                len = strTok.nextToken().length();
                if( maxLen<len )
                        maxLen = len;
        }

        return maxLen;
    }
}
