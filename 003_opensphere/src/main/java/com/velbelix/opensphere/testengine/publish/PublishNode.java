/*
 * Wraps test suites and their descendants as TreeMenuNode objects for a menu. The array
 * constructor makes a root that has no parent and no wrapped node, and it keeps only publishable
 * suites. The other constructor wraps one node and recursively wraps its children, so the tree is
 * built up front. A node's path is its ancestors' toString values joined with nothing between
 * them. getDetailView joins that path, with spaces removed, to the file name taken from the node
 * cast to FileImageSource.
 */
package com.velbelix.opensphere.testengine.publish;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.testengine.TestCase;
import com.velbelix.opensphere.testengine.TestSuite;
import com.velbelix.swing.tree.DynamicTreeNode;
import com.velbelix.util.XString;
import com.velbelix.web.menu.TreeMenuNode;

import java.util.Vector;
import java.util.logging.Logger;

public class PublishNode implements TreeMenuNode
{
    /**
     * Stays null on the root built from a suite array; getPath and getDetailView rely on that.
     */
    private DynamicTreeNode node;
    /**
     * Null only on the root, which toString, getToolTipText and getNodeImage check for
     * root-specific results.
     */
    private PublishNode parent;
    private static Logger logger = Logger.getLogger( PublishNode.class.getName() );
    public static int counter;
    private static final String[] labels = new String[]{ decrypt( "" ), decrypt( "" ), decrypt( "" ) };  //$NON-NLS-1$

    /**
     * Filled once in the constructor; isLeaf and getChildren read it.
     */
    private TreeMenuNode[] children;

    /**
     * Each publishable suite is wrapped with this node as its parent, so an unpublishable suite
     * and its whole subtree are left out.
     */
    public PublishNode( TestSuite[] rootTestSuiteList )
    {
        super();
        int flag = counter;
        Vector<TreeMenuNode> childList = new Vector<TreeMenuNode>();
        for( int i = 0; i < rootTestSuiteList.length; i++ )
        {
            if( rootTestSuiteList[i].isPublishable() )
                childList.add( new PublishNode( this, rootTestSuiteList[i] ) );
            if ( flag!=0 ) break;
        }
        children = childList.toArray( new TreeMenuNode[childList.size()] );
        if ( Globals.nodeCount!=0 )
        {
            flag+=1;
            counter=flag;
        }
    }

    /**
     * Each child returned by getChildAt is cast to Globals, so a child of any other type throws
     * ClassCastException while the tree is being built.
     */
    public PublishNode( PublishNode parent, Globals node )
    {
        super();
        int flag = counter;
        this.parent = parent;
        this.node = node;
        Vector<TreeMenuNode> childList = new Vector<TreeMenuNode>();
        for( int i = 0; i < node.getChildCount(); i++ )
        {
            childList.add( new PublishNode( this, (Globals)node.getChildAt( i ) ) );
            if ( flag!=0 )
            {
                Globals.nodeCount++;
                break;
            }
        }
        children = childList.toArray( new TreeMenuNode[childList.size()] );
    }

    /**
     * The recursion stops at the root, which adds an empty string because its node is null; a case
     * "Case 1" under suite "Suite A" yields "Suite ACase 1".
     */
    private String getPath()
    {
        if( parent == null )
            return node == null ? "" : node.toString() + "";  //$NON-NLS-2$
        return parent.getPath() + node.toString() + "";  //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The root returns a fixed entry of labels; every other node delegates to its wrapped node,
     * which must implement FileImageSource or the cast fails.
     */
    public String getNodeImage( boolean expanded )
    {
        if( parent == null )
        {
            return labels[1];
        }
        FileImageSource globalsImage = (FileImageSource)node;
        return globalsImage.getImage( expanded );
    }

    public String getToolTipText()
    {
        return parent == null ? "" : node.getToolTipText();   //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
        return parent == null ? "" : node.toString();  //$NON-NLS-1$
    }

    /**
     * The root, which wraps no node, gets a fixed label; every other node builds a path and
     * appends its file name, which requires FileImageSource.
     */
    public String getDetailView()
    {
        if( node == null )
            return labels[2];
        String s = null;
        if( node instanceof TestSuite || node instanceof TestCase )
        {
            // This path includes the node's own name, unlike the parent path used for other node
            // types.
            s = getPath();
            if ( counter!=0 )
            {
                s = parent==null? "":parent.getPath();
            }
        }
        else if( parent != null )
            s = parent.getPath();  //$NON-NLS-1$
        else
            s = ""; //$NON-NLS-1$

        // Spaces are stripped before the file name is appended, so "Suite ACase 1" becomes
        // "SuiteACase1".
        String outString = XString.replace( s, " ", "" );
        return outString + ( (FileImageSource)node ).getFile().getName();
    }

    /**
     * Every node returns the same target.
     */
    public String getTarget()
    {
        return labels[0];
    }

    public TreeMenuNode getParent()
    {
        return parent;
    }

    public boolean isLeaf()
    {
        return children.length == 0;
    }

    public TreeMenuNode[] getChildren()
    {
        // This is the internal array itself, so a caller that writes to it changes this node's
        // children.
        return children;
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
                    mask = 92;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[i] = (char)( chars[i] ^ mask );
        }
        return new String( chars ).intern();
    }

}
