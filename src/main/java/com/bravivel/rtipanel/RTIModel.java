/*
 * Reads a panel configuration from an SQLite file and turns it into Android views and lookup
 * answers for the rest of the panel. One static database handle, a set of statements compiled
 * against it in openDatabase, and static caches for strings, list texts, bitmaps and sound temp
 * files are shared by every method. openDatabase must therefore succeed before lookups return
 * data, and closeDatabase releases these resources again. Page loading queries Buttons rows, has
 * appearanceWithDatabase turn each row into an RTIButtonAppearance scaled to the current frame,
 * and picks a view class by button type. The remaining methods answer single questions by ID, and
 * most return 0, -1, null or false when no database is open.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.bravivel.rtipanel.activities.RTIMainPanelActivity;
import com.bravivel.rtipanel.rtielements.RTIBarGraph;
import com.bravivel.rtipanel.rtielements.RTIBarGraphParams;
import com.bravivel.rtipanel.rtielements.RTIButton;
import com.bravivel.rtipanel.rtielements.RTIButtonAppearance;
import com.bravivel.rtipanel.rtielements.RTIGauge;
import com.bravivel.rtipanel.rtielements.RTIItemListParams;
import com.bravivel.rtipanel.rtielements.RTIMJPEGView;
import com.bravivel.rtipanel.rtielements.RTIRTSPVideo;
import com.bravivel.rtipanel.rtielements.RTIScrollingList;
import com.bravivel.rtipanel.rtielements.RTIStaticList;
import com.bravivel.rtipanel.rtielements.RTIStaticListItem;
import com.bravivel.rtipanel.rtielements.RTISwipeView;
import com.bravivel.rtipanel.rtielements.RTISwitch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RTIModel
{
    /**
     * Single database handle shared by every method; null means nothing is open, and most lookups
     * test it first. openDatabase returns at once while it is non-null, so opening a different
     * file needs closeDatabase first.
     */
    private static SQLiteDatabase m_database ;

    /**
     * Bitmaps keyed only by image ID and stored after scaling, so a later request for the same ID
     * returns the first scaled copy whatever factors it passes. loadImageByID empties the whole
     * map after an OutOfMemoryError, and flushCaches empties it too.
     */
    private static HashMap<Integer, Bitmap> imageCache = new HashMap<Integer, Bitmap>() ;
    /**
     * Text by string ID; only non-null results are stored, and entries live until flushCaches.
     */
    private static HashMap<Integer, String> stringCache = new HashMap<Integer, String>() ;
    /**
     * List and boolean-select texts keyed by the long that getListValue packs from array ID and
     * item ID.
     */
    private static HashMap<Long, String> listItemCache = new HashMap<Long, String>() ;
    /**
     * Maps a sound ID to the absolute path of a temp file written by getSoundClipFile. flushCaches
     * deletes the files but leaves this map, so a stale entry fails the isFile check and the clip
     * is read and written again.
     */
    private static HashMap<Integer, String> soundFileCache = new HashMap<Integer, String>() ;
    
    /**
     * Checked before each 1024-byte write in copyDatabase and reset to false when a copy starts;
     * setting it true during a copy ends the loop and leaves a shorter destination file.
     */
    public static boolean m_bCancelFileCopy ;
    
    // The width and height adjusts for the width and height scale factor
    static float fCurrentScaleFactor_Width = 1;
    /**
     * Both factors stay 1 until a scaled page load reaches the point where it stores them;
     * getItemListParameters multiplies row heights by the height factor.
     */
    static float fCurrentScaleFactor_Height = 1;
    
    /**
     * Return the factors of the most recent scaled page load, whichever page or scrolling window
     * that was.
     */
    public static float getWidthScaleFactor()       {   return fCurrentScaleFactor_Width;   }
    public static float getHeightScaleFactor()      {   return fCurrentScaleFactor_Height;  }
    
    /**
     * Projection for every Buttons query in loadButtonsFromQuery. Cursor values are read by
     * position, so this order must match the kiRTIButtonDBColumn constants below, and inserting a
     * name shifts every later index.
     */
    private static String strButtonColumns[] = {
        "ButtonID",             // 0
        "StringID",             // 1
        "ImageUp",              // 2
        "ImageDown",            // 3
        "ButtonType",           // 4
        "SizeWPortrait",        // 5
        "SizeHPortrait",        // 6
        "SizeWLandscape",       // 7
        "SizeHLandscape",       // 8
        "PosXPortrait",         // 9
        "PosYPortrait",         // 10
        "PosXLandscape",        // 11
        "PosYLandscape",        // 12
        "Flags",                // 13
        "BackgroundColor",      // 14
        "TextColor",            // 15
        "BackgroundColorActive",// 16
        "TextColorActive",      // 17
        "TextProperties",       // 18
        "ExtraProperties1",     // 19
        "FontFace",             // 20
        "ControlStringID",      // 21
        "ParentButtonID"        // 22
    } ;

    /**
     * Indices into strButtonColumns, that is positions in the cursor, not positions in the Buttons
     * table.
     */
    private static final int kiRTIButtonDBColumn_buttonID               =  0 ;
    private static final int kiRTIButtonDBColumn_stringID               =  1 ;
    private static final int kiRTIButtonDBColumn_imageUp                =  2 ;
    private static final int kiRTIButtonDBColumn_imageDown              =  3 ;
    private static final int kiRTIButtonDBColumn_buttonType             =  4 ;
    private static final int kiRTIButtonDBColumn_sizeWPortrait          =  5 ;
    private static final int kiRTIButtonDBColumn_sizeHPortrait          =  6 ;
    private static final int kiRTIButtonDBColumn_sizeWLandscape         =  7 ;
    private static final int kiRTIButtonDBColumn_sizeHLandscape         =  8 ;
    private static final int kiRTIButtonDBColumn_posXPortrait           =  9 ;
    private static final int kiRTIButtonDBColumn_posYPortrait           = 10 ;
    private static final int kiRTIButtonDBColumn_posXLandscape          = 11 ;
    private static final int kiRTIButtonDBColumn_posYLandscape          = 12 ;
    private static final int kiRTIButtonDBColumn_flags                  = 13 ;
    private static final int kiRTIButtonDBColumn_backgroundColor        = 14 ;
    private static final int kiRTIButtonDBColumn_textColor              = 15 ;
    private static final int kiRTIButtonDBColumn_backgroundColorActive  = 16 ;
    private static final int kiRTIButtonDBColumn_textColorActive        = 17 ;
    private static final int kiRTIButtonDBColumn_textProperties         = 18 ;
    private static final int kiRTIButtonDBColumn_extraProperties1       = 19 ;
    private static final int kiRTIButtonDBColumn_fontFace               = 20 ;
    private static final int kiRTIButtonDBColumn_controlStringID        = 21 ;
    private static final int kiRTIButtonDBColumn_parentID               = 22 ;
    
    /**
     * Binds page ID, sysvar ID and an excluded button type; getButtonsForSysvar passes 9, the type
     * loadStaticListItems reads as static list items. The WHERE test on SysVarID drops the rows
     * the outer join fills with NULL, so only buttons that reference the sysvar come back.
     */
    private static String strButtonsForSysavar = "SELECT SysVarRefs.ButtonID FROM Buttons LEFT OUTER JOIN SysVarRefs ON SysVarRefs.ButtonID = Buttons.ButtonID WHERE Buttons.PageID = ? AND SysVarID = ? AND Buttons.ButtonType != ?" ;
    /**
     * The first placeholder is a ButtonID, not a SoundID; NATURAL JOIN links Sounds to Buttons on
     * every column name the two tables share. getSoundClip uses it when bButtonIDSubstitution is
     * set.
     */
    private static String strButtonSoundClip = "SELECT TotalSize, Data FROM Sounds NATURAL JOIN Buttons WHERE ButtonID = ? AND SequenceNum = ?" ;
    /**
     * Placeholder order is Format then ButtonID; getBarGraphParameters binds "%BG" and reads only
     * the first row.
     */
    private static String strBarGraphParams = "SELECT Min, Max, Steps, FunctionCallID FROM BarGraphs INNER JOIN SysVarRefs ON SysVarRefs.ArrayID = BarGraphs.BarGraphID WHERE Format = ? AND ButtonID = ?" ;

    /**
     * Used by getControlStringForButton; the result is a string ID resolved afterwards through
     * loadStringByID.
     */
    private static String strControlStringForButton = "SELECT ControlStringID FROM Buttons WHERE ButtonID = ?" ;

    /**
     * Selection strings for loadButtonsFromQuery, each with exactly one placeholder, which
     * receives the int passed as iPageID. Top-level buttons have no ParentButtonID; children of a
     * scrolling window are loaded with strScrollingWindowItems instead.
     */
    private static String strLoadPage = "PageID = ? AND ParentButtonID IS NULL" ; 
    private static String strScrollingWindowItems = "ParentButtonID = ?" ; 

    /**
     * Placeholder order is Format then ButtonID; getItemListParameters binds "%SL".
     */
    private static String strItemListParams = "SELECT RowHeight, FunctionCallID FROM ItemLists INNER JOIN SysVarRefs ON SysVarRefs.ArrayID = ItemLists.ItemListID WHERE Format=? AND ButtonID = ?" ;

    /**
     * Both bind page ID and "%SL". The first keeps sysvars whose Format differs and the second
     * only those equal to it, so together they split a page's bindings into ordinary and
     * scrolling-list subscriptions. DISTINCT works on the pair, so one sysvar with two destination
     * addresses yields two rows. Rows with a NULL Format fail both comparisons in SQL and appear
     * in neither.
     */
    private static String strSysvarsForPage = "SELECT DISTINCT SysVarID, DestinationAddress FROM Buttons LEFT OUTER JOIN SysVarRefs ON SysVarRefs.ButtonID = Buttons.ButtonID WHERE Buttons.PageID = ? AND SysVarID IS NOT NULL AND Format != ?" ;
    private static String strListSysvarsForPage = "SELECT DISTINCT SysVarID, DestinationAddress FROM Buttons LEFT OUTER JOIN SysVarRefs ON SysVarRefs.ButtonID = Buttons.ButtonID WHERE Buttons.PageID = ? AND SysVarID IS NOT NULL AND Format = ?" ;
    /**
     * Bound with page ID and "%DI" by getDynamicImageSysvarsForPage.
     */
    private static String strDynamicImageSysvarsForPage = "SELECT DISTINCT SysVarID FROM Buttons LEFT OUTER JOIN SysVarRefs ON SysVarRefs.ButtonID = Buttons.ButtonID WHERE Buttons.PageID = ? AND SysVarID IS NOT NULL AND Format = ?" ;

    /**
     * Compiled once in openDatabase and reused; parameterized ones keep their last binding, so
     * every caller binds before querying. closeDatabase closes and nulls each one, and the getters
     * treat null like a closed database.
     */
    private static SQLiteStatement SQLStatement_RTIAddress = null;
    private static SQLiteStatement SQLStatement_deviceDPI = null;
    private static SQLiteStatement SQLStatement_gatewayInternetAddress = null;
    private static SQLiteStatement SQLStatement_orientations = null;
    private static SQLiteStatement SQLStatement_backgroundColor = null;
    private static SQLiteStatement SQLStatement_backgroundMode = null;
    private static SQLiteStatement SQLStatement_backgroundImageAlternate = null;
    private static SQLiteStatement SQLStatement_backgroundImage = null;
    private static SQLiteStatement SQLStatement_text = null;
    private static SQLiteStatement SQLStatement_listFormatText = null;
    private static SQLiteStatement SQLStatement_pageLink = null;
    private static SQLiteStatement SQLStatement_triggerCode = null;
    private static SQLiteStatement SQLStatement_destinationAddress = null;
    private static SQLiteStatement SQLStatement_deviceLocation = null;

    /**
     * Passed to OpenHelper; its callbacks are empty, so the version number changes nothing in the
     * file's tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Buffer size of the BufferedInputStream wrapped around image bytes before decoding.
     */
    private static final int kBufferedInputStreamSize = 8 * 1024;
    /**
     * Largest allowed quotient between the width and height scale factors in loadButtonsFromQuery;
     * a larger factor is cut down to the smaller one times this value.
     */
    private static final float kMaximumAspectRatio = 1.2f ;

    /**
     * Exists only to obtain a handle through SQLiteOpenHelper. With empty onCreate and onUpgrade,
     * tables and data must already be in the file, and a newly created file has no tables.
     */
    private static class OpenHelper extends SQLiteOpenHelper 
    {
        OpenHelper(Context context, String database, int version) 
        {
            super(context,database, null, version);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        }
    }

    /**
     * Builds the appearance from the row the cursor currently points at, which must use the
     * strButtonColumns projection. Orientation picks which position and size columns apply; when
     * bScaleToDevice is set they are mapped to the frame with the given factors and offsets,
     * images are scaled with the same factors, and text size follows DPI and the smaller factor.
     * Sysvar bindings from getSysvarsForButton set the reversed, inactive, visible, dynamic-image
     * and type-specific object sysvars, with -1 where a binding is absent.
     */
    private static RTIButtonAppearance appearanceWithDatabase(Cursor crsButton, int iMode, int iObjectType, String szFontName, int iButtonID, int iButtonStringID, int iImageUpID, int iImageDownID, int iDPI, boolean bScaleToDevice, float fHorizontalOffset, float fVerticalOffset, float fXScale, float fYScale)
    {
        RTIButtonAppearance b = new RTIButtonAppearance() ;
        b.buttonID = iButtonID ;

        // Rect object
        int iPosX = 0 ;
        int iPosY = 0 ;
        int iWidth = 0 ;
        int iHeight = 0 ;

        // Any mode other than landscape, including an undefined orientation, uses the portrait
        // columns.
        if(iMode == Configuration.ORIENTATION_LANDSCAPE)
        {
            iPosX = crsButton.getInt(kiRTIButtonDBColumn_posXLandscape) ;
            iPosY = crsButton.getInt(kiRTIButtonDBColumn_posYLandscape) ;
            iWidth = crsButton.getInt(kiRTIButtonDBColumn_sizeWLandscape) ;
            iHeight = crsButton.getInt(kiRTIButtonDBColumn_sizeHLandscape) ;
        }
        else
        {
            iPosX = crsButton.getInt(kiRTIButtonDBColumn_posXPortrait) ;
            iPosY = crsButton.getInt(kiRTIButtonDBColumn_posYPortrait) ;
            iWidth = crsButton.getInt(kiRTIButtonDBColumn_sizeWPortrait) ;
            iHeight = crsButton.getInt(kiRTIButtonDBColumn_sizeHPortrait) ;
        }

        if(bScaleToDevice)
        {
            // Positions get the centering offset, sizes only the factor. Example: PosX 100, width
            // 50, fXScale 1.5 and offset 20 give x 170 and width 75, so the rect runs from 170 to
            // 245.
            iPosX = Math.round((iPosX * fXScale + fHorizontalOffset)) ;
            iPosY = Math.round((iPosY * fYScale + fVerticalOffset)) ;
            iWidth = Math.round(iWidth * fXScale) ;     // If we have scaling, then we want to round the end values individually
            iHeight = Math.round(iHeight * fYScale) ;
        }

        // Bits of Flags read here: 0x01 disabled, 0x02 and 0x04 hidden in portrait or landscape,
        // 0x08 reversed, 0x10 and 0x20 image scaling mode, 0x40 highlight. A hidden button keeps a
        // null position; loadButtonsFromQuery then creates it invisible rather than leaving it out.
        int iFlags = crsButton.getInt(kiRTIButtonDBColumn_flags) ;
        // One int packs the text size, the bold and italic bits and the text and image alignments,
        // each pulled out below with an RTIConstants mask.
        int iTextPropertiesFlags = crsButton.getInt(kiRTIButtonDBColumn_textProperties) ;
        // Flag 0x02 hides the object in portrait, flag 0x04 hides it in landscape
        if(iMode == Configuration.ORIENTATION_PORTRAIT && (iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_HIDEONPORTRAIT) != 0)
            b.position = null ;
        else if(iMode == Configuration.ORIENTATION_LANDSCAPE && (iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_HIDEONLANDSCAPE) != 0)
            b.position = null ;
        else
            b.position = new Rect(iPosX, iPosY, iPosX+iWidth, iPosY+iHeight) ;

        // Colors are copied as stored ints with no conversion.
        b.backgroundColor = crsButton.getInt(kiRTIButtonDBColumn_backgroundColor) ;
        b.backgroundColorActive = crsButton.getInt(kiRTIButtonDBColumn_backgroundColorActive) ;
        b.textColor = crsButton.getInt(kiRTIButtonDBColumn_textColor) ;
        b.textColorActive = crsButton.getInt(kiRTIButtonDBColumn_textColorActive) ;

        // -1 marks no image. Other IDs go through loadImageByID with the layout factors, so a
        // missing or undecodable image leaves the field null.
        if(-1 == iImageUpID)
            b.imageNormal = null ;
        else
            b.imageNormal = loadImageByID(iImageUpID, bScaleToDevice, fXScale, fYScale) ;
        
        if(-1 == iImageDownID)
            b.imageActive = null ;
        else
            b.imageActive = loadImageByID(iImageDownID, bScaleToDevice, fXScale, fYScale) ;
        // The size bits are treated as points at 80 DPI: size 12 at 160 DPI gives 24. With
        // scaling, the smaller factor is applied so text grows no more than the tighter dimension
        // allows: factors 1.5 and 1.2 turn 24 into 28.8.
        b.textSize = (float) (iTextPropertiesFlags & RTIConstants.RTIPANEL_TEXTSIZE_MASK) * iDPI / 80f ;
        if(bScaleToDevice)
        {
            if(fXScale < fYScale)
                b.textSize *= fXScale ;
            else
                b.textSize *= fYScale ;
        }
        b.textBold = (iTextPropertiesFlags & RTIConstants.RTIPANEL_TEXTSTYLE_BOLD) != 0 ;
        b.textItalic = (iTextPropertiesFlags & RTIConstants.RTIPANEL_TEXTSTYLE_ITALIC) != 0 ;
        b.textFont = szFontName ;
        
        // Values outside the listed cases in each masked field fall to the centered default.
        switch(iTextPropertiesFlags & RTIConstants.RTIPANEL_TEXTVALIGN_MASK)
        {
            case RTIConstants.RTIPANEL_TEXTVALIGN_TOP:
                b.verticalAlignmentText = Gravity.TOP ;
                break ;
            case RTIConstants.RTIPANEL_TEXTVALIGN_BOTTOM:
                b.verticalAlignmentText = Gravity.BOTTOM ;
                break ;
            default:
                b.verticalAlignmentText = Gravity.CENTER_VERTICAL ;
                break ;
        } 

        switch(iTextPropertiesFlags & RTIConstants.RTIPANEL_TEXTHALIGN_MASK)
        {
            case RTIConstants.RTIPANEL_TEXTHALIGN_LEFT:
                b.horizontalAlignmentText = Gravity.LEFT ;
                break ;
            case RTIConstants.RTIPANEL_TEXTHALIGN_RIGHT:
                b.horizontalAlignmentText = Gravity.RIGHT ;
                break ;
            default:
                b.horizontalAlignmentText = Gravity.CENTER_HORIZONTAL ;
                break ;
        }

        switch(iTextPropertiesFlags & RTIConstants.RTIPANEL_IMAGEVALIGN_MASK)
        {
            case RTIConstants.RTIPANEL_IMAGEVALIGN_TOP:
                b.verticalAlignmentImage = Gravity.TOP ;
                break ;
            case RTIConstants.RTIPANEL_IMAGEVALIGN_BOTTOM:
                b.verticalAlignmentImage = Gravity.BOTTOM ;
                break ;
            default:
                b.verticalAlignmentImage = Gravity.CENTER_VERTICAL ;
                break ;
        }

        switch(iTextPropertiesFlags & RTIConstants.RTIPANEL_IMAGEHALIGN_MASK)
        {
            case RTIConstants.RTIPANEL_IMAGEHALIGN_LEFT:
                b.horizontalAlignmentImage = Gravity.LEFT ;
                break ;
            case RTIConstants.RTIPANEL_IMAGEHALIGN_RIGHT:
                b.horizontalAlignmentImage = Gravity.RIGHT ;
                break ;
            default:
                b.horizontalAlignmentImage = Gravity.CENTER_HORIZONTAL ;
                break ;
        }
        
        // loadStringByID returns null for -1, so a button without a string has null text; an ID
        // with no Strings row throws from simpleQueryForString, which abandons this row in
        // loadButtonsFromQuery.
        int iActualStringID = iButtonStringID ;
        b.buttonText = loadStringByID(iActualStringID) ;

        // Passed through unchanged; this method does not read it.
        b.extraProperties1 = crsButton.getInt(kiRTIButtonDBColumn_extraProperties1) ;

        b.reversed = (iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_REVERSED) != 0 ;
        b.disabled = (iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_DISABLED) != 0 ;
        
        b.useHighlight = (iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_LIST_HIGHLIGHT) != 0 ;
        
        // The Bundle maps each Format string to its sysvar ID, and getInt with a -1 default turns
        // a missing binding into -1.
        Bundle sysvarsForButton = getSysvarsForButton(iButtonID) ;
        b.reversedSysvar = sysvarsForButton.getInt("%RV", -1) ;
        b.inactiveSysvar = sysvarsForButton.getInt("%IN", -1) ;
        b.visibleSysvar = sysvarsForButton.getInt("%VI", -1) ;

        int dynamicImageSysvarID = sysvarsForButton.getInt("%DI", -1) ;
        // The scaling flags matter only when a "%DI" binding exists; if both flags are set, aspect
        // fit wins because it is tested first. Without the binding the mode is center.
        if(dynamicImageSysvarID != -1)
        {
            b.dynamicImageSysvar = dynamicImageSysvarID ;
            
            if((iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_DYNIMG_SCALE_ASPECT) != 0)
            {
                b.imageScalingMode = RTIImageScalingMode.RTIScaleAspectFit ;
            }
            else if((iFlags & RTIConstants.RTIPANEL_BUTTONFLAG_DYNIMG_SCALE_FULL) != 0)
            {
                b.imageScalingMode = RTIImageScalingMode.RTIScaleToFill ;
            }
            else
                b.imageScalingMode = RTIImageScalingMode.RTIModeCenter ;
        }
        else
        {
            b.dynamicImageSysvar = -1 ;
            b.imageScalingMode = RTIImageScalingMode.RTIModeCenter ;
        }

        // Stays -1 except in the image-list case of the default branch below.
        b.objectArrayID = -1 ;
        
        // Chooses which Format key feeds objectSysvar by button type. Only the default branch,
        // which covers plain buttons and every type not listed, looks up an array ID.
        switch(iObjectType)
        {
            default:
            {
                // An "%IL" binding replaces the static up and down images, which
                // getImageListImages later supplies per value from the TileSets array. The array
                // ID comes from the first SysVarRefs row of this button with a non-null ArrayID.
                b.objectSysvar = sysvarsForButton.getInt("%IL", -1) ;
                if(b.objectSysvar != -1)
                {
                    b.imageNormal = null ;
                    b.imageActive = null ;
                    
                    int[] objectArrayIDOut = new int[1] ;
                    objectArrayIDOut[0] = -1 ;
                    getImageListSysvar(iButtonID, objectArrayIDOut) ;
                    b.objectArrayID = objectArrayIDOut[0] ;
                }
                break ;
            }
            // Slider and gauge share the "%BG" binding, which getBarGraphParameters also reads.
            case RTIConstants.RTIPANEL_BUTTONTYPE_SLIDER:     // Bar graph
            case RTIConstants.RTIPANEL_BUTTONTYPE_GAUGE:
            {
                b.objectSysvar = sysvarsForButton.getInt("%BG", -1) ;
                break ;
            }
            case RTIConstants.RTIPANEL_BUTTONTYPE_SWITCH:
                b.objectSysvar = sysvarsForButton.getInt("%SW", -1) ;
                break ;
            // The MJPEG view gets no sysvar; its source comes from the control string in
            // loadButtonsFromQuery.
            case RTIConstants.RTIPANEL_BUTTONTYPE_MJPEGVIEW:
                b.objectSysvar = -1 ;
                break ;
            case RTIConstants.RTIPANEL_BUTTONTYPE_SCROLLINGLIST:
            {
                b.objectSysvar = sysvarsForButton.getInt("%SL", -1) ;
                break ;
            }
        }

        return b ;
    }

    /**
     * True when any database is already open, whichever file it is, or when the demo path opens as
     * an SQLite database; exceptions from the path lookup are printed and give false.
     */
    public static boolean demoDatabaseExists(Context ctx)
    {
        if(m_database != null)
            return true ;
        else
        {
            try
            {
                String szSrcFile = RTIDatabaseCache.getDemoDatabaseFilePath(ctx) ;
                if(databaseExists(szSrcFile))
                    return true ;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return false ;
    }

    /**
     * Copies the demo asset only when nothing is open and the demo path does not already open as a
     * database. The asset name depends on the configuration, so a file copied under one
     * configuration is kept on later calls with another. IOException is printed and not reported,
     * so callers learn the outcome from demoDatabaseExists.
     */
    public static void copyDemoDatabase(Context ctx, Configuration config)
    {
        if(m_database != null)
            return ;
        
        try
        {
            String szDBFile = RTIDatabaseCache.getDemoDatabaseName(config) ;
            String szSrcFile = RTIDatabaseCache.getDemoDatabaseFilePath(ctx) ;
            if(!databaseExists(szSrcFile))
            {
                copyDatabase(ctx, szDBFile, "rtipanel_demo.db", szSrcFile) ;
            }
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true at once while a database is open, ignoring szDatabaseName. Otherwise the helper
     * opens or creates the named file and every shared statement is compiled; if a table or column
     * is missing, compileStatement throws, closeDatabase undoes the partial work without flushing
     * caches, and false is returned. Exceptions from getReadableDatabase itself are not caught
     * here.
     */
    public static boolean openDatabase(Context ctx, String szDatabaseName)
    {
        if(m_database != null)
            return true ;
        
        // A name that does not exist yet is created by the helper as an empty database, which then
        // fails the first compile and makes the method return false.
        OpenHelper helper = new OpenHelper(ctx, szDatabaseName, DATABASE_VERSION);
        m_database = helper.getReadableDatabase() ;
        
        {
            try
            {
                // Each statement reads the first row of a single-row table or binds one ID;
                // compiling them all here rejects a file lacking any of these columns before a
                // page is drawn.
                SQLStatement_RTIAddress = m_database.compileStatement("SELECT RTIAddress FROM SystemInfo") ;
                SQLStatement_deviceDPI = m_database.compileStatement("SELECT DeviceDPI FROM SystemInfo") ;
                SQLStatement_gatewayInternetAddress = m_database.compileStatement("SELECT GatewayInternetAddress FROM SystemInfo") ;
                SQLStatement_orientations = m_database.compileStatement("SELECT Orientations FROM SystemInfo") ;
                SQLStatement_backgroundColor = m_database.compileStatement("SELECT BackgroundColor FROM Pages Where PageID = ?") ;
                SQLStatement_backgroundMode = m_database.compileStatement("SELECT BackgroundMode FROM Pages WHERE PageID = ?") ;
                SQLStatement_backgroundImageAlternate = m_database.compileStatement("SELECT BackgroundImageAlternate FROM Pages Where PageID = ?") ;
                SQLStatement_backgroundImage = m_database.compileStatement("SELECT BackgroundImage FROM Pages Where PageID = ?") ;
                SQLStatement_text = m_database.compileStatement("SELECT Text FROM Strings Where StringID = ?") ;
                SQLStatement_listFormatText = m_database.compileStatement("SELECT Text FROM ListFormatValues NATURAL JOIN Strings WHERE ListID = ? AND Value = ?") ;
                SQLStatement_pageLink = m_database.compileStatement("SELECT PageLink FROM Buttons Where ButtonID = ?") ;
                SQLStatement_triggerCode = m_database.compileStatement("SELECT TriggerCode FROM Buttons Where ButtonID = ?") ;
                SQLStatement_destinationAddress = m_database.compileStatement("SELECT DestinationAddress FROM Buttons Where ButtonID = ?") ;
                
                return true ;
            }
            catch(SQLException sqle1)
            {
                sqle1.printStackTrace();
                // Passing false keeps cached strings and images from before the failed open.
                closeDatabase(ctx, false);
            }
        }
        
        return false ;
    }

    /**
     * Closes each compiled statement before the handle and nulls it, so the getters fall back to
     * their closed-database values. Every step tests for null first, so a second call, or a call
     * after a failed open, does nothing more. With flushCaches the in-memory caches and the cache
     * directory are emptied as well.
     */
    public static void closeDatabase(Context ctx, boolean flushCaches)
    {
        if(SQLStatement_RTIAddress != null)
        {
            SQLStatement_RTIAddress.clearBindings() ;
            SQLStatement_RTIAddress.close();
            SQLStatement_RTIAddress = null ;
        }
        if(SQLStatement_deviceDPI != null)
        {
            SQLStatement_deviceDPI.clearBindings() ;
            SQLStatement_deviceDPI.close();
            SQLStatement_deviceDPI = null ;
        }
        if(SQLStatement_gatewayInternetAddress != null)
        {
            SQLStatement_gatewayInternetAddress.clearBindings() ;
            SQLStatement_gatewayInternetAddress.close();
            SQLStatement_gatewayInternetAddress = null ;
        }
        if(SQLStatement_deviceLocation != null)
        {
            SQLStatement_deviceLocation.clearBindings() ;
            SQLStatement_deviceLocation.close();
            SQLStatement_deviceLocation = null ;
        }
        if(SQLStatement_orientations != null)
        {
            SQLStatement_orientations.clearBindings() ;
            SQLStatement_orientations.close() ;
            SQLStatement_orientations = null ;
        }
        if(SQLStatement_backgroundColor != null)
        {
            SQLStatement_backgroundColor.clearBindings() ;
            SQLStatement_backgroundColor.close();
            SQLStatement_backgroundColor = null ;
        }
        if(SQLStatement_backgroundMode != null)
        {
            SQLStatement_backgroundMode.clearBindings() ;
            SQLStatement_backgroundMode.close();
            SQLStatement_backgroundMode = null ;
        }
        if(SQLStatement_backgroundImageAlternate != null)
        {
            SQLStatement_backgroundImageAlternate.clearBindings() ;
            SQLStatement_backgroundImageAlternate.close();
            SQLStatement_backgroundImageAlternate = null ;
        }
        if(SQLStatement_backgroundImage != null)
        {
            SQLStatement_backgroundImage.clearBindings() ;
            SQLStatement_backgroundImage.close();
            SQLStatement_backgroundImage = null ;
        }
        if(SQLStatement_text != null)
        {
            SQLStatement_text.clearBindings() ;
            SQLStatement_text.close();
            SQLStatement_text = null ;
        }
        if(SQLStatement_listFormatText != null)
        {
            SQLStatement_listFormatText.clearBindings() ;
            SQLStatement_listFormatText.close();
            SQLStatement_listFormatText = null ;
        }
        if(SQLStatement_pageLink != null)
        {
            SQLStatement_pageLink.clearBindings() ;
            SQLStatement_pageLink.close();
            SQLStatement_pageLink = null ;
        }
        if(SQLStatement_triggerCode != null)
        {
            SQLStatement_triggerCode.clearBindings() ;
            SQLStatement_triggerCode.close();
            SQLStatement_triggerCode = null ;
        }
        if(SQLStatement_destinationAddress != null)
        {
            SQLStatement_destinationAddress.clearBindings() ;
            SQLStatement_destinationAddress.close();
            SQLStatement_destinationAddress = null ;
        }
        if(m_database != null)
           m_database.close();
        m_database = null ;
        
        if(flushCaches)
            flushCaches(ctx) ;
    }
    
    /**
     * Empties the three in-memory caches and deletes every file directly inside the app cache
     * directory, not only the sound clips; a non-empty subdirectory stays because File.delete
     * fails on it. soundFileCache is left as it is.
     */
    public static void flushCaches(Context ctx)
    {
        imageCache.clear() ;
        stringCache.clear() ;
        listItemCache.clear();
        
        // Clear out the cached sound files
        File cacheDir = ctx.getCacheDir() ;
        // getCacheDir and listFiles can return null, and both cases are skipped.
        if(cacheDir != null)
        {
            File[] cacheFiles = cacheDir.listFiles() ;
            if(cacheFiles != null)
            {
                for(File item : cacheFiles)
                    item.delete() ;
            }
        }
    }

    /**
     * Counts the rows in Pages, or 0 when closed; the count is not derived from the page IDs
     * themselves.
     */
    public static int getMaxPage()
    {
        if(m_database == null)
            return 0 ;

        return (int)DatabaseUtils.queryNumEntries(m_database, "Pages");
    }

    /**
     * Reads RTIAddress from the first SystemInfo row; an empty SystemInfo makes simpleQueryForLong
     * throw, and nothing here catches it.
     */
    public static int getMyAddress()
    {
        if(m_database == null || SQLStatement_RTIAddress == null)
            return 0 ;
        
        return (int) SQLStatement_RTIAddress.simpleQueryForLong() ;
    }
    
    /**
     * Falls back to 160 when no database is open or the query throws, for example when SystemInfo
     * has no row.
     */
    private static int getDeviceDPI()
    {
        int iRetVal = 160 ;
        
        try
        {
            if(m_database != null && SQLStatement_deviceDPI != null)
                iRetVal = (int) SQLStatement_deviceDPI.simpleQueryForLong() ;
        }
        catch(Exception ex)
        {
           ex.printStackTrace(); 
        }
        
        return iRetVal ;
    }
    
    /**
     * Fills the design-time sizes in two passes: the first query reads DeviceDPI, DeviceWidth and
     * DeviceHeight as portrait values, and the second overrides them with the per-orientation
     * columns, failing silently where those columns are absent. If the landscape size is still
     * unset, it is derived from the portrait size and the status bar height. Nothing is written
     * when no database is open.
     */
    private static void getDeviceInfo(RTIDeviceInfo info)
    {
        if(m_database != null)
        {
            info.iDPI = 0 ;
            info.iPortraitWidth = 0 ;
            info.iPortraitHeight = 0 ;
            info.iLandscapeWidth = 0 ;
            info.iLandscapeHeight = 0 ;
            
            Cursor crsInfoQuery = null ;
            try
            {
                // The projection is one string holding several names; SQLiteDatabase.query joins
                // the projection into the SQL text, so the commas reach SQLite as a column list.
                crsInfoQuery = m_database.query("SystemInfo", new String[]{"DeviceDPI, DeviceWidth, DeviceHeight"}, null, null, null, null, null) ;
                if(crsInfoQuery.moveToFirst())
                {
                    info.iDPI = crsInfoQuery.getInt(0) ;
                    info.iPortraitWidth = crsInfoQuery.getInt(1) ;
                    info.iPortraitHeight = crsInfoQuery.getInt(2) ;
                }
                if(crsInfoQuery != null && crsInfoQuery.isClosed() == false)
                    crsInfoQuery.close();
                crsInfoQuery = null ;
            }
            catch(Exception ex)
            {
                ex.printStackTrace() ;
            }

            try
            {
                // Any exception here, such as a missing column, is swallowed so the first query's
                // values stand.
                crsInfoQuery = m_database.query("SystemInfo", new String[]{"DeviceWidthPortrait, DeviceHeightPortrait, DeviceWidthLandscape, DeviceHeightLandscape"}, null, null, null, null, null) ;
                if(crsInfoQuery.moveToFirst())
                {
                    info.iPortraitWidth = crsInfoQuery.getInt(0) ;
                    info.iPortraitHeight = crsInfoQuery.getInt(1) ;
                    info.iLandscapeWidth = crsInfoQuery.getInt(2) ;
                    info.iLandscapeHeight = crsInfoQuery.getInt(3) ;
                }
            }
            catch(Exception ex)
            {}
            if(crsInfoQuery != null && crsInfoQuery.isClosed() == false)
                crsInfoQuery.close();
            
            // Example: portrait 480x800 with status height 40 gives landscape 800x440 and portrait
            // height 760, so the status bar comes off the height in both orientations. Portrait
            // height is reduced here even when the second query supplied it.
            if(info.iLandscapeWidth <= 0 || info.iLandscapeHeight <= 0)
            {
                // Not wrapped in a try, so a failing query here propagates to
                // loadButtonsFromQuery, which then turns scaling off.
                Cursor cursor = m_database.query("SystemInfo", new String[]{"DeviceStatusHeight"}, null, null, null, null, null) ;
                int iStatusHeight = 0 ;
                try
                {
                    if(cursor.moveToFirst())
                        iStatusHeight = cursor.getInt(0) ;
                }
                catch(Exception e)
                {
                    e.printStackTrace(); 
                }
                info.iLandscapeHeight = info.iPortraitWidth - iStatusHeight ;
                info.iLandscapeWidth = info.iPortraitHeight ;
                info.iPortraitHeight -= iStatusHeight ;
                if(cursor != null && cursor.isClosed() == false)
                    cursor.close();
            }
        }
    }

    /**
     * Sets defaults first, then overwrites them from the first SystemInfo row; without a row the
     * defaults stay and true is still returned. The four ALS levels get no defaults and keep the
     * caller's values in that case. Any exception returns false after the defaults were written.
     */
    public static boolean getBacklightInfo(RTIBacklightInfo backlightInfoIn)
    {
        if(m_database == null)
            return false ;

        // Defaults
        backlightInfoIn.bProximityEnabled = false ;
        backlightInfoIn.bALSEnabled = false ;
        backlightInfoIn.bIgnoreFirstPress = false ;
        backlightInfoIn.iLevelIdle = 100 ;
        backlightInfoIn.iLevelActive = 100 ;
        backlightInfoIn.iTimeout = 10 ;

        try
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"BacklightProximityEnabled, BacklightALSEnabled, BacklightIgnoreFirstPress, BacklightTimeout, BacklightLevelActive, BacklightLevelIdle, BacklightLevelALSActiveBright, BacklightLevelALSActiveDark, BacklightLevelALSIdleBright, BacklightLevelALSIdleDark, NetworkDHCPEnabled, NetworkStaticIPAddress, NetworkStaticNetmask, NetworkStaticGateway, NetworkStaticDNSAddress1, NetworkStaticDNSAddress2"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
            {
                // Values above zero count as enabled; zero and negative values leave the default
                // false.
                if(cursor.getInt(0) > 0)
                    backlightInfoIn.bProximityEnabled = true ;
                if(cursor.getInt(1) > 0)
                    backlightInfoIn.bALSEnabled = true ;
                if(cursor.getInt(2) > 0)
                    backlightInfoIn.bIgnoreFirstPress = true ;
                // Timeout and levels replace the defaults exactly as stored, with no range check.
                backlightInfoIn.iTimeout = cursor.getInt(3) ;
                backlightInfoIn.iLevelActive = cursor.getInt(4) ;
                backlightInfoIn.iLevelIdle = cursor.getInt(5) ;
                backlightInfoIn.iLevelALSActiveBright = cursor.getInt(6) ;
                backlightInfoIn.iLevelALSActiveDark = cursor.getInt(7) ;
                backlightInfoIn.iLevelALSIdleBright = cursor.getInt(8) ;
                backlightInfoIn.iLevelALSIdleDark = cursor.getInt(9) ;
            }
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace() ;
            return false ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false ;
        }
        
        return true ;
    }
    
    /**
     * DHCP defaults to on and the static fields to 0. The static addresses are read only when the
     * stored flag is zero or less, so with DHCP on they stay 0. Without a SystemInfo row the
     * defaults stay and true is returned; an exception returns false.
     */
    public static boolean getEthernetInfo(RTIEthernetInfo ethernetInfoIn)
    {
        if(m_database == null)
            return false ;

        // Defaults
        ethernetInfoIn.bDHCPEnabled = true ;
        ethernetInfoIn.iStaticIPAddress = 0 ;
        ethernetInfoIn.iStaticNetMask = 0 ;
        ethernetInfoIn.iStaticGateway = 0 ;
        ethernetInfoIn.iStaticDNSAddress1 = 0 ;
        ethernetInfoIn.iStaticDNSAddress2 = 0 ;

        try
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"NetworkDHCPEnabled, NetworkStaticIPAddress, NetworkStaticNetmask, NetworkStaticGateway, NetworkStaticDNSAddress1, NetworkStaticDNSAddress2"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
            {
                if(cursor.getInt(0) > 0)
                    ethernetInfoIn.bDHCPEnabled = true ;
                else
                    ethernetInfoIn.bDHCPEnabled = false ;
                
                if(ethernetInfoIn.bDHCPEnabled == false)
                {
                    ethernetInfoIn.iStaticIPAddress = cursor.getInt(1) ;
                    ethernetInfoIn.iStaticNetMask = cursor.getInt(2) ;
                    ethernetInfoIn.iStaticGateway = cursor.getInt(3) ;
                    ethernetInfoIn.iStaticDNSAddress1 = cursor.getInt(4) ;
                    ethernetInfoIn.iStaticDNSAddress2 = cursor.getInt(5) ;
                }
            }
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace() ;
            return false ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false ;
        }
        
        return true ;
    }
    
    public static String getGatewayAddress()
    {
        // Reads the first SystemInfo row; null comes back only when closed or the statement is
        // missing, and an empty table throws from simpleQueryForString.
        return (m_database == null || SQLStatement_gatewayInternetAddress == null) ? null : SQLStatement_gatewayInternetAddress.simpleQueryForString() ;
    }
    
    public static String getDeviceLocation()
    {
        return (m_database == null || SQLStatement_deviceLocation == null) ? null : SQLStatement_deviceLocation.simpleQueryForString() ;
    }
    
    /**
     * Blob from the first SystemInfo row, or null when closed or the table is empty; getClientKey,
     * getServerKey, getRandomData and getMyEID follow the same pattern with their own columns.
     * Each call opens and closes a fresh cursor, and nothing is cached.
     */
    public static byte[] getClientID()
    {
        byte cRetVal[] = null ;
        
        if(m_database != null)
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"ClientID"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
                cRetVal = cursor.getBlob(0) ;
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return cRetVal ;
    }
    
    public static byte[] getClientKey()
    {
        byte cRetVal[] = null ;
        
        if(m_database != null)
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"ClientKey"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
                cRetVal = cursor.getBlob(0) ;
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return cRetVal ;
    }

    public static byte[] getServerKey()
    {
        byte cRetVal[] = null ;
        
        if(m_database != null)
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"ServerKey"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
                cRetVal = cursor.getBlob(0) ;
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return cRetVal ;
    }
    
    public static byte[] getRandomData()
    {
        byte cRetVal[] = null ;
        
        if(m_database != null)
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"RandomData"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
                cRetVal = cursor.getBlob(0) ;
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return cRetVal ;
    }
    
    public static byte[] getMyEID()
    {
        byte cRetVal[] = null ;
        
        if(m_database != null)
        {
            Cursor cursor = m_database.query("SystemInfo", new String[]{"EID"}, null, null, null, null, null) ;
            if(cursor.moveToFirst())
                cRetVal = cursor.getBlob(0) ;
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return cRetVal ;
    }
    
    /**
     * Bit 1 is set when the stored text contains 'P' and bit 2 when it contains 'L', at any
     * position: "PL" gives 3, "L" gives 2, and text with neither gives 0, as does a closed
     * database.
     */
    public static int getSupportedOrientations()
    {
        int iSupportedOrientations = 0 ;

        if(m_database != null && SQLStatement_orientations != null)
        {
            String szOrientations = SQLStatement_orientations.simpleQueryForString() ;
            if(szOrientations.indexOf('P') > -1)
                iSupportedOrientations = 1 ;
            if(szOrientations.indexOf('L') > -1)
                iSupportedOrientations |= 2 ;
        }
        return iSupportedOrientations ;
    }

    public static List<View> loadPage(Context ctx, RTIMainPanelActivity activity, int iPageID, int iOrientation, boolean bScaleToDevice, RTIDeviceSize frameSize)
    {
        // The page ID fills strLoadPage's placeholder, so only that page's top-level buttons are
        // built.
        return loadButtonsFromQuery(ctx, activity, strLoadPage, iPageID, iOrientation, bScaleToDevice, frameSize) ;
    }

    public static List<View> loadScrollingWindowItems(Context ctx, RTIMainPanelActivity activity, int iParentButtonID, int iOrientation, boolean bScaleToDevice, RTIDeviceSize frameSize)
    {
        // The parent button ID fills strScrollingWindowItems' placeholder through the parameter
        // named iPageID; scaling uses whatever frameSize the caller passes.
        return loadButtonsFromQuery(ctx, activity, strScrollingWindowItems, iParentButtonID, iOrientation, bScaleToDevice, frameSize) ;
    }

    /**
     * Returns null when no database is open, otherwise a list that may be empty. strQuery must be
     * a selection on Buttons with exactly one placeholder, which gets iPageID. Scale factors and
     * centering offsets are computed once for all rows from the design size in SystemInfo and
     * frameSize; each row then gets an appearance and a view chosen by ButtonType. A row that
     * throws anywhere is skipped without a trace, so one bad button does not stop the page.
     */
    public static List<View> loadButtonsFromQuery(Context ctx, RTIMainPanelActivity activity, String strQuery, int iPageID, int iOrientation, boolean bScaleToDevice, RTIDeviceSize frameSize)
    {
        // Make sure a database is open
        if(m_database == null)
            return null ;
        
        Log.i("RTIModel", "loadPage() - Page or Scrolling-Window Index = " + iPageID) ;

        float horizontalOffset = 0.0f ;
        float verticalOffset = 0.0f ;

        // ratio feeds only the cap test and the log; factors of 1 and offsets of 0 are what rows
        // get when scaling is off.
        float ratio = 1.0f ;
        float width = 1.0f ;
        float height = 1.0f ;

        // DPI comes from getDeviceInfo when scaling and from getDeviceDPI otherwise.
        int iDPI = 0;
        if(bScaleToDevice)
        {
            boolean bScalingSuccessful = false ;

            try
            {
                RTIDeviceInfo deviceInfo = new RTIDeviceInfo() ;
                getDeviceInfo(deviceInfo) ;
                
                if(iOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Factors are frame size over design size for the current orientation. Example
                    // in landscape: frame 1280x720 on design 800x480 gives 1.6 and 1.5; their
                    // ratio 1.067 is under the cap, and both offsets come to 0.
                    width = (float)(frameSize.iWidth) / deviceInfo.iLandscapeWidth ;
                    height = (float)(frameSize.iHeight) / deviceInfo.iLandscapeHeight ;
                }
                else    // Portrait
                {
                    width = (float)(frameSize.iWidth) / deviceInfo.iPortraitWidth ;
                    height = (float)(frameSize.iHeight) / deviceInfo.iPortraitHeight ;
                }
                
                Log.i("RTIModel", "loadPage() - Calculated Device Info: Current WxH = " + frameSize.iWidth + "x" + frameSize.iHeight) ;
                Log.i("RTIModel", "loadPage() - System File Device Info: Portrait WxH = " + deviceInfo.iPortraitWidth + "x" + deviceInfo.iPortraitHeight + ";  Landscape WxH = " + deviceInfo.iLandscapeWidth + "x" + deviceInfo.iLandscapeHeight) ;
    
                // Fill to an allowable maximum
                if(width > height)
                {
                    // Cap example: frame 1920x800 on design 800x480 gives 2.4 and 1.667, ratio
                    // 1.44 > 1.2, so width becomes 1.667 × 1.2 = 2.0. Only the larger factor is
                    // ever lowered, so the scaled design still fits the frame in both dimensions.
                    ratio = width / height ;
                    if(ratio > kMaximumAspectRatio)
                        width = height * kMaximumAspectRatio ;
                }
                else if(height > width)
                {
                    // The same cap, applied when height has the larger factor.
                    ratio = height / width ;
                    if(ratio > kMaximumAspectRatio)
                        height = width * kMaximumAspectRatio ;
                }
                
                // Take note, this save the last calculated width and height scale factor
                fCurrentScaleFactor_Width = width ;     
                // These static values are overwritten by every scaled load, whichever page or
                // scrolling window asked for it.
                fCurrentScaleFactor_Height = height ;

                if(iOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {                        
                    // Offsets center the scaled design in the frame. Continuing the capped
                    // example: (1920 − 800 × 2.0) / 2 = 160 on the left and (800 − 480 × 1.667) /
                    // 2 ≈ 0 on top; the dimension that was not capped gets an offset of about 0.
                    horizontalOffset = (frameSize.iWidth - (deviceInfo.iLandscapeWidth * width)) / 2.0f ;
                    verticalOffset = (frameSize.iHeight - (deviceInfo.iLandscapeHeight * height)) / 2.0f ;
                }
                else
                {
                    horizontalOffset = (frameSize.iWidth - (deviceInfo.iPortraitWidth * width)) / 2.0f ;
                    verticalOffset = (frameSize.iHeight - (deviceInfo.iPortraitHeight * height)) / 2.0f ;
                }
                
                Log.i("RTIModel", "loadPage() - x offset = " + horizontalOffset + ", y offset = " + verticalOffset + ", width scale = " + width + ", height scale = " + height + ", ratio = " + ratio) ;

                iDPI = deviceInfo.iDPI ;
                
                bScalingSuccessful = true ;
            }
            catch(Exception e)
            {
                e.printStackTrace() ;
            }
            
            // Any exception above, for example from the unguarded status-height query in
            // getDeviceInfo or a null frameSize, turns scaling off for every row, so appearances
            // use raw database coordinates.
            bScaleToDevice = bScalingSuccessful ;
        }
        else
            iDPI = getDeviceDPI() ;

        List<View> viewList = new ArrayList<View>() ;

        // Query the database for all buttons matching the query
        Cursor crsButtons = m_database.query("Buttons", strButtonColumns, strQuery, new String[] { String.valueOf(iPageID) }, null, null, null) ;
        // No ORDER BY is given, so the list follows the order in which SQLite returns the rows.
        if(crsButtons.moveToFirst())
        {
            do
            {
                try
                {
                    int iButtonType = crsButtons.getInt(kiRTIButtonDBColumn_buttonType) ;
                    int iImageUp = crsButtons.getInt(kiRTIButtonDBColumn_imageUp) ;
                    int iImageDown = crsButtons.getInt(kiRTIButtonDBColumn_imageDown) ;
                    // FontFace holds a string ID; loadStringByID turns it into the font name, or
                    // null for -1.
                    int iStringFontName = crsButtons.getInt(kiRTIButtonDBColumn_fontFace) ;
                    int iButtonID = crsButtons.getInt(kiRTIButtonDBColumn_buttonID) ;
                    int iControlStringID = crsButtons.getInt(kiRTIButtonDBColumn_controlStringID) ;
                    int iButtonStringID = crsButtons.getInt(kiRTIButtonDBColumn_stringID) ;

                    String szFontName = loadStringByID(iStringFontName) ;
    
                    // A throw inside appearanceWithDatabase, for example from a string ID without
                    // a Strings row, abandons this row and no view is created for it.
                    RTIButtonAppearance b = appearanceWithDatabase(crsButtons, iOrientation, iButtonType, szFontName, iButtonID, iButtonStringID, iImageUp, iImageDown, iDPI, bScaleToDevice, horizontalOffset, verticalOffset, width, height) ;
                    Rect rcPosition = b.position ;
                    // Each case creates its view in a nested try, so a constructor failure drops
                    // only that view. Most cases add rows with a null or empty rect as invisible
                    // views rather than leaving them out of the list.
                    switch(iButtonType)
                    {
                        case RTIConstants.RTIPANEL_BUTTONTYPE_SLIDER:     // Bar graph
                        {
                            try
                            {
                                RTIBarGraph r = new RTIBarGraph(ctx, rcPosition, b) ;
                                // isEmpty also catches rows stored with zero width or height.
                                if(rcPosition == null || rcPosition.isEmpty())
                                    r.setVisibility(View.INVISIBLE) ;
                                if(b.disabled)
                                    r.setInactive(true) ;
                                viewList.add(r) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }

                        case RTIConstants.RTIPANEL_BUTTONTYPE_SWITCH:
                        {
                            try
                            {
                                RTISwitch r = new RTISwitch(ctx, rcPosition, b) ;
                                if(rcPosition == null || rcPosition.isEmpty())
                                    r.setVisibility(View.INVISIBLE) ;
                                if(b.disabled)
                                    r.setInactive(true) ;
                                viewList.add(r) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }

                        case RTIConstants.RTIPANEL_BUTTONTYPE_MJPEGVIEW:
                        {
                            try
                            {
                                String szSourceURLPath = loadStringByID(iControlStringID) ;
                                RTIMJPEGView view = new RTIMJPEGView(ctx, rcPosition, b) ;

                                if(rcPosition == null || rcPosition.isEmpty())
                                    view.setVisibility(View.INVISIBLE);
                                else
                                {
                                    String szWorkingURL = "" ;
                                    String szUserName = "" ;
                                    String szPassword = "" ;
                                    try
                                    {
                                        // A control string of 11 characters or fewer leaves the
                                        // URL empty; a null one throws, and after the catch below
                                        // setSourceURLData still runs with three empty values.
                                        if(szSourceURLPath.length() > 11)
                                            szWorkingURL = szSourceURLPath.substring(11);

                                        // Pick the user name and password out of "//user:password@"
                                        int iAtSignLoc = szWorkingURL.indexOf('@') ;
                                        int iSlashLoc = -1 ;
                                        int iColonLoc = -1 ;
                                        // Credentials are taken only when '@' follows both "//"
                                        // and a ':' after it; otherwise user and password stay
                                        // empty. The colon search starts at "//", which skips the
                                        // colon right after the scheme.
                                        if(iAtSignLoc > -1 && (iSlashLoc = szWorkingURL.indexOf("//")) > -1 && iSlashLoc < iAtSignLoc && (iColonLoc = szWorkingURL.indexOf(':', iSlashLoc)) > -1 && iColonLoc < iAtSignLoc)
                                        {
                                            szUserName = szWorkingURL.substring(iSlashLoc+2, iColonLoc) ;
                                            szPassword = szWorkingURL.substring(iColonLoc+1, iAtSignLoc) ;
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    view.setSourceURLData(szWorkingURL, szUserName, szPassword) ;
                                }
                                
                                viewList.add(view);
                            }
                            catch(Exception e)
                            {
                            }
                        }
                        break;

                        case RTIConstants.RTIPANEL_BUTTONTYPE_SCROLLINGLIST:
                        {
                            try
                            {
                                // The list gets the activity and the scaling flag as it stands
                                // after the fallback above, so a failed scale setup passes false
                                // here.
                                RTIScrollingList list = new RTIScrollingList(ctx, activity, rcPosition, b, bScaleToDevice) ;
                                if(rcPosition == null || rcPosition.isEmpty())
                                    list.setVisibility(View.INVISIBLE) ;
                                viewList.add(list) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }
                        case RTIConstants.RTIPANEL_BUTTONTYPE_GAUGE:
                        {
                            try
                            {
                                RTIGauge r = new RTIGauge(ctx, rcPosition, b) ;
                                if(rcPosition == null || rcPosition.isEmpty())
                                    r.setVisibility(View.INVISIBLE) ;
                                viewList.add(r) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }
                        case RTIConstants.RTIPANEL_BUTTONTYPE_STATICLIST:
                        {
                            try
                            {
                                RTIStaticList r = new RTIStaticList(ctx, activity, rcPosition, b) ;
                                if(rcPosition == null || rcPosition.isEmpty())
                                    r.setVisibility(View.INVISIBLE) ;
                                viewList.add(r) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }
                        case RTIConstants.RTIPANEL_BUTTONTYPE_SCROLLINGWINDOW:    // Swipe view
                        {
                            try
                            {
                                viewList.add(new RTISwipeView(ctx, rcPosition, b)) ;
                            }
                            catch(Exception e)
                            {
                            }
                            
                            break;
                        }
                        case RTIConstants.RTIPANEL_BUTTONTYPE_RTSP:
                        {
                            try
                            {
                                String szControlString = loadStringByID(iControlStringID) ;
                                // The control string is split on '!'. Field 2 is the include-audio
                                // flag, 3 the URL, 4 the display mode, 5 the prevent-dimming flag
                                // and the optional 6 the default transport, which defaults to 0.
                                // Fewer than six fields or a non-numeric field throws, and the
                                // video is skipped.
                                String szControlStringParts[] = szControlString.split("!") ;
                                // Parts 0 and 1 are not read here.
                                boolean bIncludeAudio = Integer.parseInt(szControlStringParts[2]) != 0 ;
                                String szURL = szControlStringParts[3] ;
                                int iDisplayMode = Integer.parseInt(szControlStringParts[4]) ;
                                boolean bPreventBacklight = Integer.parseInt(szControlStringParts[5]) != 0 ;
                                int iDefaultTransport = 0 ;
                                if(szControlStringParts.length > 6)
                                    iDefaultTransport = Integer.parseInt(szControlStringParts[6]) ;
                                RTIRTSPVideo view = null ;
                                
                                view = new RTIRTSPVideo(ctx, rcPosition, b, szURL, bIncludeAudio, iDisplayMode, bPreventBacklight, iDefaultTransport) ;
                                view.SetURL(szURL) ;
                                if(b.disabled)
                                    view.setInactive(true) ;
                                viewList.add(view) ;
                            }
                            catch(Exception e)
                            {
                                
                            }
                        }
                        break;

                        default:    // Text / image button
                        {
                            try
                            {
                                // The button shares the activity's static dynamicImageCache; its
                                // exceptions are the only ones in this switch that get printed.
                                RTIButton button = new RTIButton(ctx, rcPosition, b, RTIMainPanelActivity.dynamicImageCache) ;
                                if(b.disabled)
                                    button.setInactive(true) ;
                                if(rcPosition == null || rcPosition.isEmpty())
                                    button.setVisibility(View.INVISIBLE) ;
                                viewList.add(button) ;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                            break;
                        }
                    }
                }
                catch(Exception e)
                {
                }
            }
            while(crsButtons.moveToNext()) ;
        }
        // Exceptions from the query or moveToFirst are not caught in this method and leave it
        // before this point.
        if(crsButtons != null && !crsButtons.isClosed())
            crsButtons.close();

        return viewList ;
    }

    /**
     * Returns null when closed. Reads the direct children of the given button whose ButtonType is
     * 9, in the order SQLite returns them, as button ID, string ID and up image ID; text and
     * images are left for the caller to resolve.
     */
    public static List<RTIStaticListItem> loadStaticListItems(int iParentButtonID)
    {
        // Make sure a database is open
        if(m_database == null)
            return null ;

        List<RTIStaticListItem> staticItemList = new ArrayList<RTIStaticListItem>() ;

        // Query the database for the static list items (button type 9) of this parent button
        String szQuery = "ParentButtonID = ? AND ButtonType = ?" ;
        Cursor crsButtons = m_database.query("Buttons", new String[] { "ImageUp", "ButtonID", "StringID" }, szQuery, new String[] { String.valueOf(iParentButtonID), String.valueOf(9) }, null, null, null) ;
        if(crsButtons.moveToFirst())
        {
            do
            {
                int iImageUp = crsButtons.getInt(0) ;
                int iButtonID = crsButtons.getInt(1) ;
                int iButtonStringID = crsButtons.getInt(2) ;
                // IDs are stored unresolved, and -1 values pass through as they are.
                staticItemList.add(new RTIStaticListItem(iButtonID, iButtonStringID, iImageUp)) ;
            }
            while(crsButtons.moveToNext()) ;
        }
        if(crsButtons != null && !crsButtons.isClosed())
            crsButtons.close();

        return staticItemList ;
    }

    /**
     * Returns one subscription, sysvar ID and destination address, per distinct pair bound on the
     * page, leaving out scrolling-list bindings. A page without bindings gives a zero-length
     * array; a closed database or any exception gives null, the exception being swallowed.
     */
    public static TWStack.SubscriptionInfo[] getSysvarsForPage(int iPageID)
    {
        if(m_database == null)
            return null ;
        
        TWStack.SubscriptionInfo[] sysvarsForPageOut = null ;
        try
        {
            Cursor crsSysvarsForPage = m_database.rawQuery(strSysvarsForPage, new String[]{String.valueOf(iPageID), "%SL"}) ;
            // The array is sized from getCount, and the loop stops at that size as well as at the
            // last row.
            int iSysvarCount = crsSysvarsForPage.getCount() ;
            TWStack.SubscriptionInfo[] sysvarsFound = new TWStack.SubscriptionInfo[iSysvarCount] ;
            int iIndex = 0 ;
            if(crsSysvarsForPage.moveToFirst())
            {
                do
                {
                    TWStack.SubscriptionInfo info = new TWStack.SubscriptionInfo() ;
                    info.sysvarid = crsSysvarsForPage.getInt(0) ;
                    info.rtiAddress = crsSysvarsForPage.getInt(1) ;
                    sysvarsFound[iIndex++] = info ;
                }
                while(crsSysvarsForPage.moveToNext() && iIndex < iSysvarCount) ;
            }
            if(crsSysvarsForPage != null && crsSysvarsForPage.isClosed() == false)
                crsSysvarsForPage.close();
            // Assigned only after the cursor is fully read, so a failure part-way returns null
            // rather than a partly filled array.
            sysvarsForPageOut = sysvarsFound ;
        }
        catch(Exception e)
        {
        }

        return sysvarsForPageOut ;
    }

    /**
     * Same shape as getSysvarsForPage, but only for sysvars bound with Format "%SL", which that
     * method leaves out.
     */
    public static TWStack.SubscriptionInfo[] getListSysvarsForPage(int iPageID)
    {
        if(m_database == null)
            return null ;
        
        TWStack.SubscriptionInfo[] sysvarsForPageOut = null ;
        try
        {
            Cursor crsSysvarsForPage = m_database.rawQuery(strListSysvarsForPage, new String[]{String.valueOf(iPageID), "%SL"}) ;
            int iSysvarCount = crsSysvarsForPage.getCount() ;
            TWStack.SubscriptionInfo[] sysvarsFound = new TWStack.SubscriptionInfo[iSysvarCount] ;
            int iIndex = 0 ;
            if(crsSysvarsForPage.moveToFirst())
            {
                do
                {
                    TWStack.SubscriptionInfo info = new TWStack.SubscriptionInfo() ;
                    info.sysvarid = crsSysvarsForPage.getInt(0) ;
                    info.rtiAddress = crsSysvarsForPage.getInt(1) ;
                    sysvarsFound[iIndex++] = info ;
                }
                while(crsSysvarsForPage.moveToNext() && iIndex < iSysvarCount) ;
            }
            if(crsSysvarsForPage != null && crsSysvarsForPage.isClosed() == false)
                crsSysvarsForPage.close();
            sysvarsForPageOut = sysvarsFound ;
        }
        catch(Exception e)
        {
        }

        return sysvarsForPageOut ;
    }
    
    /**
     * Returns the distinct sysvar IDs bound with "%DI" on the page, or null when closed; query
     * exceptions are not caught.
     */
    public static List<Integer> getDynamicImageSysvarsForPage(int iPageID)
    {
        // Make sure a database is open
        if(m_database == null)
            return null ;

        List<Integer> dynamicImageSysvarsOut = new ArrayList<Integer>() ;
        // Query the database for the dynamic image sysvars on this page
        Cursor crsSysvars = m_database.rawQuery(strDynamicImageSysvarsForPage, new String[]{String.valueOf(iPageID), "%DI"}) ;
        if(crsSysvars.moveToFirst())
        {
            do
                dynamicImageSysvarsOut.add(crsSysvars.getInt(0)) ;
            while(crsSysvars.moveToNext()) ;
        }
        if(crsSysvars != null && crsSysvars.isClosed() == false)
            crsSysvars.close();
        
        return dynamicImageSysvarsOut ;
    }

    /**
     * Returns IDs of buttons on the page that reference the sysvar, excluding type-9 static list
     * items, or null when closed. A button referencing the sysvar twice appears twice, since the
     * query has no DISTINCT.
     */
    public static List<Integer> getButtonsForSysvar(int iSysvarID, int iPageID)
    {
        // Make sure a database is open
        if(m_database == null)
            return null ;

        List<Integer> returnedButtons = new ArrayList<Integer>() ;
        // Query the database for the buttons on this page that use the sysvar
        Cursor crsButtons = m_database.rawQuery(strButtonsForSysavar, new String[]{String.valueOf(iPageID), String.valueOf(iSysvarID), String.valueOf(9)}) ;
        if(crsButtons.moveToFirst())
        {
            do
                returnedButtons.add(crsButtons.getInt(0)) ;
            while(crsButtons.moveToNext()) ;
        }
        if(crsButtons != null && !crsButtons.isClosed())
            crsButtons.close();
        
        return returnedButtons ;
    }

    /**
     * Binds the page ID into the shared statement on each call; a page ID with no Pages row makes
     * simpleQueryForLong throw, uncaught. Returns 0 when closed and has no special case for -1.
     */
    public static int getPageBackgroundColor(int iPageID)
    {
        if(m_database != null && SQLStatement_backgroundColor != null)
        {
            SQLStatement_backgroundColor.bindLong(1, iPageID) ;
            return (int) SQLStatement_backgroundColor.simpleQueryForLong() ;
        }
        return 0 ;
    }

    /**
     * -1 returns 0 without a query; other IDs behave like getPageBackgroundColor.
     */
    public static int getPageBackgroundMode(int iPageID)
    {
        if(-1 == iPageID || m_database == null || SQLStatement_backgroundMode == null)
            return 0 ;
        
        SQLStatement_backgroundMode.bindLong(1, iPageID) ;
        return (int)(SQLStatement_backgroundMode.simpleQueryForLong()) ;
    }

    /**
     * Landscape reads BackgroundImageAlternate and any other mode BackgroundImage. -1 when the page
     * ID is -1 or no database is open.
     */
    public static int getPageBackgroundID(int iPageID, int iMode)
    {
        if(-1 == iPageID || m_database == null)
            return -1 ;
        
        SQLiteStatement sqlStatement ;
        if(iMode == Configuration.ORIENTATION_LANDSCAPE)
            sqlStatement = SQLStatement_backgroundImageAlternate ;
        else
            sqlStatement = SQLStatement_backgroundImage ;
        
        if(sqlStatement != null)
        {
            // The binding stays on the shared statement until the next call rebinds it; a page
            // without a row throws from simpleQueryForLong.
            sqlStatement.bindLong(1, iPageID) ;
            return (int) (sqlStatement.simpleQueryForLong()) ;
        }
        return -1 ;
    }

    /**
     * Returns a cached bitmap as it is, without rescaling. Otherwise the image is read in chunks
     * from Images rows keyed by ImageID and SequenceNum: row 0 carries TotalSize, and when its
     * chunk is shorter a TotalSize buffer is filled from rows 1, 2 and onward until a sequence
     * number has no row. The bytes are decoded, scaled when bScaleToDevice is set, cached under
     * the ID and returned. Null comes back for -1, a closed database, a missing row 0, undecodable
     * data, or any error the catches below absorb.
     */
    public static Bitmap loadImageByID(int iImageID, boolean bScaleToDevice, float fWidth, float fHeight)
    {
        try
        {
            Bitmap backgroundImageOut = imageCache.get(iImageID) ;
    
            if(backgroundImageOut == null)
            {
                boolean bTryAgain = false ;
                int iTryCount = 0 ;
                // An OutOfMemoryError while allocating or decoding empties imageCache and retries
                // once; the loop runs at most twice.
                do
                {
                    byte[] imageBytes = null ;
                    if (-1 != iImageID && m_database != null)
                    {
                        int iSequenceNum = 0;
                        int iCurrentOffset = 0;
                        boolean bImageRetrievalDone = false;
                        String where = "ImageID = ? AND SequenceNum = ?";
    
                        while (!bImageRetrievalDone)
                        {
                            Cursor cursor = m_database.query("Images", new String[] { "TotalSize", "Data" }, where, new String[] { String.valueOf(iImageID), String.valueOf(iSequenceNum)}, null, null, null);
                            if (cursor.moveToFirst())
                            {
                                byte[] imageChunkBytes = cursor.getBlob(1);
                                // Example: TotalSize 100000 split as 65536 and 34464 bytes: row 0
                                // allocates 100000 and copies 65536, row 1 copies at offset 65536,
                                // and the missing row 2 ends the loop. When row 0 already holds
                                // TotalSize bytes it is used directly.
                                if (iSequenceNum == 0)
                                {
                                    int iTotalSize = cursor.getInt(0);
                                    if (imageChunkBytes.length == iTotalSize)
                                    {
                                        imageBytes = imageChunkBytes;
                                        bImageRetrievalDone = true;
                                    }
                                    else
                                    {
                                        try
                                        {
                                            imageBytes = new byte[iTotalSize];
                                            System.arraycopy(imageChunkBytes, 0, imageBytes, iCurrentOffset, imageChunkBytes.length);
                                            iCurrentOffset += imageChunkBytes.length;
                                        }
                                        catch (OutOfMemoryError memError)
                                        {
                                            imageBytes = null;
                                            bTryAgain = true ;
                                            bImageRetrievalDone = true;
                                        }
                                        catch (Exception ex)
                                        {
                                            imageBytes = null;
                                            bImageRetrievalDone = true;
                                        }
                                    }
                                }
                                else
                                {
                                    // A chunk that would run past TotalSize makes arraycopy throw,
                                    // and the outer catch returns null.
                                    System.arraycopy(imageChunkBytes, 0, imageBytes, iCurrentOffset, imageChunkBytes.length);
                                    iCurrentOffset += imageChunkBytes.length;
                                }
                            }
                            else
                            {
                                bImageRetrievalDone = true;
                            }
    
                            if (cursor != null && !cursor.isClosed())
                                cursor.close() ;
    
                            // The loop ends on the first missing sequence number, so chunks
                            // numbered past a gap are never read.
                            iSequenceNum++;
                        }
    
                        if (imageBytes != null)
                        {
                            try
                            {
                                ByteArrayInputStream baiStream = new ByteArrayInputStream(imageBytes);
    
                                BufferedInputStream bisStream = new BufferedInputStream(baiStream, kBufferedInputStreamSize);
    
                                backgroundImageOut = BitmapFactory.decodeStream(bisStream);
                                // decodeStream returns null for data it cannot decode, and
                                // setDensity on null throws into the catch that yields null.
                                // DENSITY_NONE keeps the framework from density-scaling the bitmap
                                // when it is drawn.
                                backgroundImageOut.setDensity(Bitmap.DENSITY_NONE) ;
    
                                baiStream.close() ;
                                baiStream = null ;
                                bisStream.close() ;
                                bisStream = null ;
    
                            }
                            catch(OutOfMemoryError e1)
                            {
                                backgroundImageOut = null ;
                                bTryAgain = true ;
                            }
                            catch(Exception e1)
                            {
                                backgroundImageOut = null ;
                            }
                        }
                    }
                    
                    // Free the cached images before trying once more
                    if(bTryAgain)
                        imageCache.clear() ;
                    
                    iTryCount++ ;
                }
                while(bTryAgain && iTryCount < 2) ;
            }
            else
                return backgroundImageOut ;
            
            if(backgroundImageOut == null) 
                return null ;
            
            if(backgroundImageOut != null && bScaleToDevice)
            {
                // Example: a 200x100 image at factors 1.6 and 1.5 becomes 320x150; each side is
                // clamped to at least 1 pixel, and factors of exactly 1 skip the copy.
                int iWidth = Math.round(backgroundImageOut.getWidth() * fWidth) ;
                int iHeight = Math.round(backgroundImageOut.getHeight() * fHeight) ;
                if(fWidth != 1.0f || fHeight != 1.0f) 
                    backgroundImageOut = Bitmap.createScaledBitmap(backgroundImageOut, (iWidth < 1 ? 1 : iWidth), (iHeight < 1 ? 1 : iHeight), true) ;
            }
            
            // The scaled bitmap is what gets cached, keyed by the ID alone.
            if(backgroundImageOut != null)
                imageCache.put(iImageID, backgroundImageOut) ;
            
            return backgroundImageOut ;
        }
        catch(OutOfMemoryError memErr)
        {
            return null ;
        }
        catch(Exception e)
        {
            return null ;
        }
    }

    public static String loadStringByID(int iStringID)
    {
        // Cache hits skip the -1 and database checks.
        String sTextOut = stringCache.get(iStringID) ;
        if(sTextOut != null)
            return sTextOut ;
        
        // A -1 ID or a closed database returns null. An ID without a Strings row makes
        // simpleQueryForString throw, and nothing here catches it.
        if(-1 != iStringID && m_database != null && SQLStatement_text != null)
        {
            SQLStatement_text.bindLong(1, iStringID) ;
            sTextOut = SQLStatement_text.simpleQueryForString();
        }
        // Null results are not cached, so they are queried again on the next call.
        if(sTextOut != null)
            stringCache.put(iStringID, sTextOut) ;
        
        return sTextOut ;
    }

    /**
     * Uses the same chunk layout as loadImageByID, over Sounds rows. With bButtonIDSubstitution
     * the ID is a button ID joined to Sounds through strButtonSoundClip. Returns null for -1, a
     * closed database, a missing row 0, a failed allocation of the full buffer, or any exception;
     * there is no retry and no cache.
     */
    public static byte[] getSoundClip(int iSoundID, boolean bButtonIDSubstitution)
    {
        if(-1 != iSoundID)
        {
            try
            {
                byte[] soundClipOut = null ;
                if(m_database != null)
                {
                    int iSequenceNum = 0 ;
                    int iCurrentOffset = 0 ;
                    boolean bSoundRetrievalDone = false ;
                    String szWhere = "SoundID = ? AND SequenceNum = ?" ;
                    while(!bSoundRetrievalDone)
                    {
                        Cursor cursor = null ;
                        if(bButtonIDSubstitution)
                        {
                            String szQuery = strButtonSoundClip ;
                            cursor = m_database.rawQuery(szQuery, new String[] { String.valueOf(iSoundID), String.valueOf(iSequenceNum) }) ;
                        }
                        else
                        {
                            cursor = m_database.query("Sounds", new String[] {"TotalSize","Data"}, szWhere, new String[] { String.valueOf(iSoundID), String.valueOf(iSequenceNum) }, null, null, "SequenceNum") ;
                        }
                        if (cursor.moveToFirst())
                        {
                            byte[] soundChunkBytes = cursor.getBlob(1) ;
                            if(iSequenceNum == 0)
                            {
                                int iTotalSize = cursor.getInt(0) ;
                                if(soundChunkBytes.length == iTotalSize)
                                {
                                    soundClipOut = soundChunkBytes ;
                                    bSoundRetrievalDone = true ;
                                }
                                else
                                {
                                    try
                                    {
                                        soundClipOut = new byte[iTotalSize] ;
                                        System.arraycopy(soundChunkBytes, 0, soundClipOut, iCurrentOffset, soundChunkBytes.length) ;
                                        iCurrentOffset += soundChunkBytes.length ;
                                    }
                                    catch (OutOfMemoryError memError)
                                    {
                                        soundClipOut = null ;
                                        bSoundRetrievalDone = true ;
                                    }
                                    catch (Exception e)
                                    {
                                        soundClipOut = null ;
                                        bSoundRetrievalDone = true ;
                                    }
                                }
                            }
                            else
                            {
                                // A chunk running past TotalSize throws here, and the catch below
                                // returns null.
                                System.arraycopy(soundChunkBytes, 0, soundClipOut, iCurrentOffset, soundChunkBytes.length) ;
                                iCurrentOffset += soundChunkBytes.length ;
                            }
                        }
                        else
                        {
                            bSoundRetrievalDone = true ;
                        }
                        
                        if(cursor != null && !cursor.isClosed())
                            cursor.close() ;
                        
                        iSequenceNum++ ;
                    }
                }
                
                return soundClipOut ;
            }
            catch(Exception e)
            {
                return null ;
            }

        }
        
        return null ;
    }

    /**
     * Returns a file holding the clip's bytes. With bButtonIDSubstitution the ID is first replaced
     * by the button's SoundID; that query has no open-database check, so a closed database ends in
     * the outer catch returning null. A cached path is reused while its file still exists;
     * otherwise the clip is read in chunks as in getSoundClip, written to a new temp file in the
     * cache directory, and the path cached.
     */
    public static File getSoundClipFile(Context ctx, int iSoundID, boolean bButtonIDSubstitution)
    {
        try
        {
            File fileClipOut = null ;
            byte[] soundClipOut = null ;

            if(bButtonIDSubstitution) 
            {
                // A button without a row keeps the button ID as the sound ID for the lookups
                // below.
                Cursor cursor = m_database.query("Buttons", new String[] {"SoundID"}, "ButtonID = ?", new String[] { String.valueOf(iSoundID) }, null, null, null) ;
                if(cursor != null) 
                {
                    
                    if (cursor.moveToFirst())
                        iSoundID = cursor.getInt(0) ;
                    cursor.close() ;
                }
            }
            
            // The cache is keyed by the resolved sound ID, so buttons sharing a sound share one
            // file.
            String szTempFile = soundFileCache.get(iSoundID) ;
            if(szTempFile != null)
            {
                File tmpFile = new File(szTempFile) ;
                if(tmpFile.isFile())
                    return tmpFile ;
            }
            
            
            if(-1 != iSoundID && m_database != null)
            {
                int iSequenceNum = 0 ;
                int iCurrentOffset = 0 ;
                boolean bSoundRetrievalDone = false ;
                String szWhere = "SoundID = ? AND SequenceNum = ?" ;
                while(!bSoundRetrievalDone)
                {
                    Cursor cursor = m_database.query("Sounds", new String[] {"TotalSize","Data"}, szWhere, new String[] { String.valueOf(iSoundID), String.valueOf(iSequenceNum) }, null, null, "SequenceNum") ;
                    if (cursor.moveToFirst())
                    {
                        byte[] soundChunkBytes = cursor.getBlob(1) ;
                        if(iSequenceNum == 0)
                        {
                            int iTotalSize = cursor.getInt(0) ;
                            if(soundChunkBytes.length == iTotalSize)
                            {
                                soundClipOut = soundChunkBytes ;
                                bSoundRetrievalDone = true ;
                            }
                            else
                            {
                                try
                                {
                                    soundClipOut = new byte[iTotalSize] ;
                                    System.arraycopy(soundChunkBytes, 0, soundClipOut, iCurrentOffset, soundChunkBytes.length) ;
                                    iCurrentOffset += soundChunkBytes.length ;
                                }
                                catch(OutOfMemoryError memError)
                                {
                                    soundClipOut = null ;
                                    bSoundRetrievalDone = true ;
                                }
                                catch (Exception e)
                                {
                                    soundClipOut = null ;
                                    bSoundRetrievalDone = true ;
                                }
                            }
                        }
                        else
                        {
                            System.arraycopy(soundChunkBytes, 0, soundClipOut, iCurrentOffset, soundChunkBytes.length) ;
                            iCurrentOffset += soundChunkBytes.length ;
                        }
                    }
                    else
                    {
                        bSoundRetrievalDone = true ;
                    }
                    
                    if(cursor != null && !cursor.isClosed())
                        cursor.close() ;
                    
                    iSequenceNum++ ;
                }
            }
            
            if(soundClipOut == null)
                return null ;
            
            // Write the clip to a temporary file in the cache directory
            try
            {
                // If createTempFile fails, the IOException is dropped and the null file makes the
                // method return null.
                fileClipOut = File.createTempFile("rtipanelandroid", "wav", ctx.getCacheDir()) ;
            }
            catch(IOException ignored)
            {
            }
            
            if(fileClipOut != null)
            {
                // deleteOnExit acts only when the VM exits normally; flushCaches also deletes
                // these files.
                fileClipOut.deleteOnExit();
                try 
                {
                    // If writing fails the file is still returned, possibly incomplete, but its
                    // path is not cached, so the next call writes a new one.
                    FileOutputStream fos = new FileOutputStream(fileClipOut) ;
                    fos.write(soundClipOut) ;
                    fos.close() ;
                    soundFileCache.put(iSoundID, fileClipOut.getAbsolutePath()) ;
                } 
                catch(FileNotFoundException e1) 
                {
                    e1.printStackTrace() ;
                } 
                catch(IOException e2) 
                {
                    e2.printStackTrace() ;
                }
            }
            
            return fileClipOut ;
        }
        catch(Exception e)
        {
            return null; 
        }
    }

    /**
     * Inserts the current value of each sysvar bound to the button at a CharPosition into textIn.
     * Rows are handled from the highest position down, so each insertion lands at its stored
     * offset in the original text without being shifted by earlier ones. Example: textIn "Temp: F"
     * with "72" at 6 and "*" at 0 gives "Temp: 72F", then "*Temp: 72F". A -1 button, a closed
     * database or a null textIn returns null.
     */
    public static String getButtonText(int iButtonID, String textIn)
    {
        if(-1 == iButtonID || m_database == null || textIn == null)
            return null ;
        
        Cursor crsButtonSysvar = m_database.query("SysVarRefs", new String[] { "SysVarID", "CharPosition", "Format", "ArrayID" }, "ButtonID = ? AND CharPosition IS NOT NULL", new String[] { String.valueOf(iButtonID) }, null, null, "CharPosition DESC") ;
        String strViewCurrentName = textIn ;
        int iCharPosition = -1 ;
        int iSysvarID = -1 ;
        
        if(crsButtonSysvar != null)
        {
            if (crsButtonSysvar.moveToFirst())
            {
                do
                {
                    // textIn is reused as the current row's value; it starts each row null so the
                    // fallback below can tell whether a format produced text.
                    textIn = null ;
                    iSysvarID = crsButtonSysvar.getInt(0) ;
                    iCharPosition = crsButtonSysvar.getInt(1) ;
                    String szTextFormat = crsButtonSysvar.getString(2) ;
                    // TWStack supplies the live type and value; a format applies only when the
                    // type matches, otherwise the plain fallback below is used.
                    TWStack.SysVarType sysvarType = TWStack.GetVariableType(iSysvarID) ;
                    int iSysvarFormatCount = (szTextFormat != null) ? szTextFormat.length() : 0 ;
                    if(szTextFormat != null && iSysvarFormatCount >= 2)
                    {
                        char dataType = szTextFormat.charAt(0) ;
                        switch(dataType)
                        {
                            case 'L':   // Item list
                            {
                                if(sysvarType == TWStack.SysVarType.SYSVAR_INT)
                                {
                                    // The int value indexes the ListFormatValues entries of
                                    // ArrayID through getListValue; a missing entry gives null,
                                    // and the raw number is shown instead.
                                    int arrayID = crsButtonSysvar.getInt(3) ;            
                                    int listIndex = TWStack.GetVariableIntValue(iSysvarID) ;
                                    textIn = getListValue(arrayID, listIndex) ;
                                }
                                break ;
                            }
                            case 'I':   // Integer format
                            {
                                if(sysvarType == TWStack.SysVarType.SYSVAR_INT)
                                {
                                    int intVal = TWStack.GetVariableIntValue(iSysvarID);
                                    String szSysVarFormat = szTextFormat.substring(2) ;
                                    // Example: format "I?%03d" with value 7 gives "007". An
                                    // invalid pattern throws, and nothing here catches it.
                                    textIn = String.format(szSysVarFormat, intVal) ;
                                }
                                break ;
                            }
                            case 'F':   // Real format, "F?divisor:format"
                            {
                                if(sysvarType == TWStack.SysVarType.SYSVAR_INT)
                                {
                                    // Format "F?divisor:pattern": the characters up to ':' are
                                    // parsed as the divisor, and the value is divided in double
                                    // arithmetic. Example: "F?10:%.1f" with 725 gives 72.5, shown
                                    // as "72.5".
                                    int iCurrentStringIndex = 2, intVal = TWStack.GetVariableIntValue(iSysvarID);
                                    while( (iCurrentStringIndex < iSysvarFormatCount) && (szTextFormat.charAt(iCurrentStringIndex) != ':') )
                                        ++iCurrentStringIndex ;
                                    
                                    int iDivisor = Integer.parseInt(szTextFormat.substring(2, iCurrentStringIndex));
                                    double dCalculatedVal = (double)intVal / iDivisor ;
                                    ++iCurrentStringIndex ;

                                    String szSysVarFormat = szTextFormat.substring(iCurrentStringIndex) ;
                                    textIn = String.format(szSysVarFormat, dCalculatedVal) ;
                                }
                                break ;
                            }
                            case 'B':   // Boolean select
                            {
                                if(sysvarType == TWStack.SysVarType.SYSVAR_BOOL)
                                {
                                    int arrayID = crsButtonSysvar.getInt(3) ;
                                    boolean boolVal = TWStack.GetVariableBoolValue(iSysvarID) ;            
                                    
                                    // true reads list item 1 and false item 0 of ArrayID.
                                    textIn = getListValue(arrayID, boolVal ? 1 : 0) ;
                                }
                                break ;
                            }
                        }
                    }
                    // Fallback: ints as decimal text, strings as stored, booleans as "True" or
                    // "False"; any other type inserts nothing.
                    if(textIn == null)
                    {
                        switch(sysvarType)
                        {
                            case SYSVAR_INT:
                            {
                                textIn = Integer.toString(TWStack.GetVariableIntValue(iSysvarID)) ;
                                break ;
                            }
                            case SYSVAR_STRING:
                            {
                                textIn = TWStack.GetVariableStringValue(iSysvarID) ;
                                break ;
                            }
                            case SYSVAR_BOOL:
                            {
                                textIn = TWStack.GetVariableBoolValue(iSysvarID) ? "True" : "False" ;
                                break ;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                    if(textIn != null)
                    {
                        // A position of 0 or below prepends and a position at or past the current
                        // length appends. Lengths are measured on the text as already changed by
                        // higher positions, whose insertions all lie at or after this one.
                        if(iCharPosition <= 0)
                            strViewCurrentName = textIn + strViewCurrentName ;
                        else if(iCharPosition >= strViewCurrentName.length())
                            strViewCurrentName =  strViewCurrentName + textIn ;
                        else
                            strViewCurrentName = strViewCurrentName.substring(0, iCharPosition) + textIn + strViewCurrentName.substring(iCharPosition) ;
                    }
                }
                while(crsButtonSysvar.moveToNext()) ;
            }
        }
        if(crsButtonSysvar != null && crsButtonSysvar.isClosed() == false)
            crsButtonSysvar.close();
        
        return strViewCurrentName ;
    }

    /**
     * imagesOut needs at least two slots: [0] gets the normal and [1] the active image of the
     * TileSets entry whose Value equals iItemID. Both start null and stay null for a -1 array, a
     * closed database, a missing entry or a -1 image ID. Scaling follows
     * RTIDatabaseCache.getScaleToDeviceFlag rather than a parameter.
     */
    public static void getImageListImages(int iArrayID, int iItemID, Bitmap[] imagesOut, float fWidth, float fHeight)
    {
        imagesOut[0] = null ; 
        imagesOut[1] = null ;
        if(-1 != iArrayID && m_database != null)
        {
            Cursor crsImageList = m_database.query("TileSets", new String[]{"NormalImageID", "ActiveImageID"}, "TileSetID = ? AND Value = ?", new String[]{String.valueOf(iArrayID), String.valueOf(iItemID)}, null, null, null) ;
            if(crsImageList.moveToFirst())
            {
                int iNormalImageID = crsImageList.getInt(0) ;
                int iActiveImageID = crsImageList.getInt(1) ;
                if(-1 != iNormalImageID)
                    imagesOut[0] = loadImageByID(iNormalImageID, RTIDatabaseCache.getScaleToDeviceFlag(), fWidth, fHeight) ;
                if(-1 != iActiveImageID)
                    imagesOut[1] = loadImageByID(iActiveImageID, RTIDatabaseCache.getScaleToDeviceFlag(), fWidth, fHeight) ;
            }
            if(crsImageList != null && crsImageList.isClosed() == false)
                crsImageList.close();
        }
    }

    /**
     * Fills min, max, steps and function ID from the button's "%BG" binding and returns true;
     * without a binding the params object is left untouched and false is returned.
     */
    public static boolean getBarGraphParameters(int iButtonID, RTIBarGraphParams pRTIBarGraphParams)
    {
        boolean bRetVal = false ;
        
        if(-1 != iButtonID && m_database != null)
        {
            Cursor crsGraphParams = m_database.rawQuery(strBarGraphParams, new String[] { "%BG", String.valueOf(iButtonID)}) ;

            if (crsGraphParams.moveToFirst())
            {
                pRTIBarGraphParams.minimum = crsGraphParams.getInt(0) ;
                pRTIBarGraphParams.maximum = crsGraphParams.getInt(1) ;
                pRTIBarGraphParams.steps = crsGraphParams.getInt(2) ;
                pRTIBarGraphParams.function_id = crsGraphParams.getInt(3) ;
                
                bRetVal = true ;
            }
            if(crsGraphParams != null && crsGraphParams.isClosed() == false)
                crsGraphParams.close() ;
            crsGraphParams = null ;
        }
        
        return bRetVal ;
    }

    /**
     * Fills row height and function ID from the button's "%SL" binding; a query error is printed
     * and gives false. With bScaleRowHeight the height is multiplied by the height factor of the
     * last scaled page load and truncated: 45 × 1.5 gives 67.
     */
    public static boolean getItemListParameters(int iButtonID, RTIItemListParams pRTIItemListParams, boolean bScaleRowHeight)
    {
        boolean bRetVal = false ;

        if(-1 != iButtonID && m_database != null)
        {
            Cursor crsGraphParams = null ;
            try
            {
                crsGraphParams = m_database.rawQuery(strItemListParams, new String[] { "%SL", String.valueOf(iButtonID) }) ;
            }
            catch(Exception e)
            {
                e.printStackTrace() ;
            }

            if (crsGraphParams != null && crsGraphParams.moveToFirst())
            {
                pRTIItemListParams.row_height = crsGraphParams.getInt(0) ;
                if(bScaleRowHeight && fCurrentScaleFactor_Height > 0.0f)
                    pRTIItemListParams.row_height = (int)(pRTIItemListParams.row_height * fCurrentScaleFactor_Height) ;
                pRTIItemListParams.function_id = crsGraphParams.getInt(1) ;
                
                bRetVal = true ;
            }
            
            if(crsGraphParams != null && crsGraphParams.isClosed() == false)
                crsGraphParams.close() ;
            crsGraphParams = null ;
        }
        
        return bRetVal ;
    }

    /**
     * Fills the call description and returns true when FunctionCalls has the ID, otherwise leaves
     * it untouched and returns false. Parameters 1 to 4 are collected in order up to the first
     * null or empty one, so a gap ends the list: "a", "", "c" yields only ["a"].
     */
    public static boolean getFunctionCall(int iFunctionCallID, RTIFunctionCallParams rtiFunctionCallParams)
    {
        boolean bRetVal = false ;
        
        if(-1 != iFunctionCallID && m_database != null)
        {
            Cursor cursor = m_database.query("FunctionCalls", new String[] {"FunctionOrdinal", "Driver", "ProcessorAddress", "RepeatRate", "DynamicIncrement", "Parameter1", "Parameter2", "Parameter3", "Parameter4"}, "FunctionCallID = ?", new String[]{String.valueOf(iFunctionCallID)}, null, null, null) ;
            if(cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    rtiFunctionCallParams.function_ordinal = cursor.getInt(0) ;
                    rtiFunctionCallParams.driver_id = cursor.getInt(1) ;
                    rtiFunctionCallParams.processor_address = cursor.getInt(2) ;
                    rtiFunctionCallParams.repeat_rate = cursor.getInt(3) ;
                    rtiFunctionCallParams.dynamic_step = cursor.getInt(4) ;
                    
                    List<String> parameterList = new ArrayList<String>() ;
                    for(int i = 5 ; i < 9 ; i++)
                    {
                        String szParam = cursor.getString(i) ;
                        if(szParam != null && szParam.length() > 0)
                            parameterList.add(szParam) ;
                        else
                            break ;
                    }
                    rtiFunctionCallParams.parameters = parameterList ;
                    bRetVal = true ;
                }
                if(cursor.isClosed() == false)
                    cursor.close() ;
                cursor = null ;
            }
        }
        
        return bRetVal ;
    }
    
    private static int getImageListSysvar(int iButtonID, int[] arrayID)
    {
        return getSysvar(iButtonID, arrayID) ;
    }
    
    /**
     * Returns the sysvar of the button's first SysVarRefs row that has an ArrayID and, when
     * arrayID is non-null, writes that ArrayID to slot 0; with no such row it returns -1 and
     * leaves the slot untouched. The row's Format is not checked.
     */
    private static int getSysvar(int iButtonID, int[] arrayID)
    {
        int iSysvarID = -1 ;
        if(-1 != iButtonID && m_database != null)
        {
            Cursor crsButtonSysvar = m_database.query("SysVarRefs", new String[] { "SysVarID", "ArrayID" }, "ButtonID = ? and ArrayID is not null", new String[] { String.valueOf(iButtonID) }, null, null, null) ;
            if (crsButtonSysvar.moveToFirst())
            {
                iSysvarID = crsButtonSysvar.getInt(0) ;
                if(arrayID != null)
                    arrayID[0] = crsButtonSysvar.getInt(1) ;
            }
            if(crsButtonSysvar != null && crsButtonSysvar.isClosed() == false)
                crsButtonSysvar.close();
        }
        return iSysvarID ;
    }
    
    /**
     * Returns a Bundle from Format string to sysvar ID covering every SysVarRefs row of the
     * button; rows with a null or empty Format are skipped, and when two rows share a Format the
     * later one overwrites. A -1 ID or a closed database gives an empty Bundle.
     */
    public static Bundle getSysvarsForButton(int iButtonID)
    {
        Bundle bundleButtonSysvars = new Bundle() ;
        if(-1 != iButtonID && m_database != null)
        {
            Cursor cursor = m_database.query("SysVarRefs", new String[] { "SysVarID", "Format" }, "ButtonID = ?", new String[] { String.valueOf(iButtonID) }, null, null, null) ;
            
            if(cursor.moveToFirst())
            {
                do
                {
                    int sysvarID = cursor.getInt(0) ;
                    String szFormatString = cursor.getString(1) ;
                    if(szFormatString != null && !szFormatString.equals(""))
                        bundleButtonSysvars.putInt(szFormatString, sysvarID) ;
                }
                while(cursor.moveToNext()) ;
            }
            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return bundleButtonSysvars ;
    }

    private static String getListValue(int iArrayID, int iItemID)
    {
        // Cache key: array ID in the upper 32 bits, item ID in the lower
        Long longValue = Long.valueOf((long)iArrayID << 32);
        // Example: array 3 and item 5 give 0x0000000300000005.
        longValue |= ((long)iItemID) ;

        String szValue = listItemCache.get(longValue) ;
        if(szValue != null)
            return szValue ;

        // The cache is consulted before the -1 test.
        if(-1 != iArrayID && m_database != null && SQLStatement_listFormatText != null)
        {
            try
            {
                SQLStatement_listFormatText.bindLong(1, iArrayID) ;
                SQLStatement_listFormatText.bindLong(2, iItemID) ;
                // A missing entry throws SQLiteDoneException, itself an SQLException, so it is
                // printed and null returned without caching.
                szValue = SQLStatement_listFormatText.simpleQueryForString();
                if(szValue != null) 
                    listItemCache.put(longValue, szValue) ;
            }
            catch(SQLException sqle)
            {
                sqle.printStackTrace();
            }
        }
        return szValue ;
    }

    /**
     * Returns the button's PageLink, or -1 for a -1 ID or a closed database; a button without a
     * row throws from simpleQueryForLong. The out flag defaults to true and is cleared, with the
     * bit removed, only for positive links that carry the history bit.
     */
    public static int getLinkedPageForButton(int iButtonID, boolean[] bSavePageInHistoryOut)
    {
        int iPageLink = -1 ;
        
        if(-1 != iButtonID && m_database != null && SQLStatement_pageLink != null)
        {
            SQLStatement_pageLink.bindLong(1, iButtonID);
            iPageLink = (int) SQLStatement_pageLink.simpleQueryForLong() ;
        }
        
        if(bSavePageInHistoryOut != null)
        {
            // The history bit is stripped only when an out array is passed; without one the raw
            // value is returned. Example: 0x40000005 gives page 5, not saved in history.
            bSavePageInHistoryOut[0] = true ;
            if(iPageLink > 0 && (RTIConstants.RTIPANEL_PAGELINK_MASK_DONT_SAVE_HISTORY & iPageLink) != 0)
            {
                bSavePageInHistoryOut[0] = false ;
                iPageLink &= ~RTIConstants.RTIPANEL_PAGELINK_MASK_DONT_SAVE_HISTORY ;
            }
        }
        
        return iPageLink ;
    }

    /**
     * getTriggerCodeForButton and getDestinationAddressForButton each read one column of the
     * button's row through a shared statement and return -1 for a -1 ID or a closed database; a
     * missing button throws from simpleQueryForLong.
     */
    public static int getTriggerCodeForButton(int iButtonID)
    {
        int iTriggerCode = -1 ;
        
        if(-1 != iButtonID && m_database != null && SQLStatement_triggerCode != null)
        {
            SQLStatement_triggerCode.bindLong(1, iButtonID);
            iTriggerCode = (int) SQLStatement_triggerCode.simpleQueryForLong() ;
        }
        
        return iTriggerCode ;
    }
    
    public static int getDestinationAddressForButton(int iButtonID)
    {
        int iDestAddress = -1 ;
        
        if(-1 != iButtonID && m_database != null && SQLStatement_destinationAddress != null)
        {
            SQLStatement_destinationAddress.bindLong(1, iButtonID);
            iDestAddress = (int) SQLStatement_destinationAddress.simpleQueryForLong() ;
        }
        
        return iDestAddress ;
    }

    /**
     * A missing button leaves the string ID at -1, so loadStringByID returns null; otherwise
     * ControlStringID is resolved, and a string ID without a Strings row throws.
     */
    public static String getControlStringForButton(int iButtonID)
    {
        int iStringID = -1 ;
        if(-1 != iButtonID && m_database != null)
        {
            Cursor cursor = m_database.rawQuery(strControlStringForButton, new String[]{String.valueOf(iButtonID)}) ;
            if(cursor.moveToFirst())
                iStringID = cursor.getInt(0) ;

            if(cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return loadStringByID(iStringID) ;
    }
    
    /**
     * Copies an asset byte for byte to szDestinationFilePath. It first opens and closes a helper
     * on szDatabaseName so the platform creates that database file and its directory; the
     * destination is then opened and overwritten from the start. Exceptions propagate to the
     * caller.
     */
    private static void copyDatabase(Context ctxIn, String szAssetName, String szDatabaseName, String szDestinationFilePath) throws IOException
    {
        m_bCancelFileCopy = false ;
        
        Log.i("RTIModel", "copyDatabase()") ;
        // Force platform to create database if doesn't exist
        OpenHelper openHelper = new OpenHelper(ctxIn, szDatabaseName, DATABASE_VERSION);
        openHelper.getReadableDatabase() ;
        openHelper.close() ;

        InputStream assetsDB = ctxIn.getAssets().open(szAssetName) ;
        OutputStream dbOut = new FileOutputStream(szDestinationFilePath) ;
    
        byte[] cBuffer = new byte[1024] ;
        int bytesReadCount = 0 ;
      
        // The cancel flag is tested after each read, so the buffer read when it turns true is
        // dropped rather than written.
        while( (bytesReadCount = assetsDB.read(cBuffer)) > 0 && !m_bCancelFileCopy) 
            dbOut.write(cBuffer, 0, bytesReadCount) ;

        dbOut.flush() ;
        dbOut.close() ;
        assetsDB.close() ;
    }
    
    private static boolean databaseExists(String szDatabaseFile)
    {
        SQLiteDatabase db = null ;
        try
        {
            // A file that is missing or cannot be opened makes openDatabase throw SQLiteException,
            // giving false; a handle that does open is closed straight away.
            db = SQLiteDatabase.openDatabase(szDatabaseFile, null, SQLiteDatabase.OPEN_READONLY) ;
        }
        catch(SQLiteException e1)
        {
        }
    
        if(db != null)
            db.close();
        
        return db == null ? false : true ;
    }
}
