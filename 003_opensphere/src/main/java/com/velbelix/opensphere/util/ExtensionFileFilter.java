package com.velbelix.opensphere.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Custom file filter based on file extension.
 * 
 */
public class ExtensionFileFilter extends FileFilter
{
    private String extension;
    private String description;
    private static final String DESCRIPTION_FORMAT = decrypt( "" );

    /**
     * Constructs the filter
     * 
     * @param extension the extension to be used as a filter, matched against the lower-cased file name
     * @param description the description of the custom filter
     */
    public ExtensionFileFilter( String extension, String description )
    {
        this.extension = extension;
        this.description = description;
    }

    /**
     * implements the accept method of the plugableFilter. Checks the extension of the file
     */
    public boolean accept( File file )
    {
        return file.isDirectory() || file.getName().toLowerCase().endsWith( extension );
    }

    /**
     * implements the getDescription method of the plugableFilter
     */
    public String getDescription()
    {
        return description + String.format( DESCRIPTION_FORMAT, extension );
    }

    // unmasks a string constant with a repeating five-value XOR key
    private static String decrypt( String masked )
    {
        char[] chars = masked.toCharArray();
        for( int i = 0; i < chars.length; i++ )
        {
            int mask;
            switch( i % 5 )
            {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char)( chars[i] ^ mask );
        }
        return new String( chars ).intern();
    }

}
