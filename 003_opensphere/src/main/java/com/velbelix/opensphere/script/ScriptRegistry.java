/*
 * Holds the FuncDef script definitions read from an XML file in a data directory, as one
 * process-wide instance: initialize must run before getInstance, which otherwise throws. The
 * constructor turns each selected element of the file into a FuncDef. getScripts and setScripts
 * pass FuncDef.copy results in both directions, while findScript returns the stored entry itself.
 * As an XMLSupplier the registry acts as a root element whose children are the definitions, and
 * save writes them back to the same file. resolveReferences rewrites source text by replacing
 * delimited references with text resolved from their documents.
 */
package com.velbelix.opensphere.script;

import com.velbelix.xml.XMLSupplier;
import com.velbelix.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ScriptRegistry implements XMLSupplier {
    private static final Logger LOG = Logger.getLogger(ScriptRegistry.class.getName());
    public static final String DEFAULT_NAME;
    private File scriptFile;
    private List<FuncDef> scripts = new ArrayList<FuncDef>();
    /**
     * Null until initialize runs; once set, later initialize calls keep the first instance and
     * ignore their data directory.
     */
    private static ScriptRegistry instance = null;

    public static void initialize(String datadir) throws SAXException, IOException, DocumentException {
        if (instance == null) {
            instance = new ScriptRegistry(datadir);
        }
    }

    public static ScriptRegistry getInstance() {
        if (instance == null) {
            // The registry cannot be created lazily here because it needs the data directory that
            // only initialize receives.
            throw new RuntimeException (strings[0]);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private ScriptRegistry(String datadir) throws SAXException, IOException, DocumentException {
        super();
        // The suffix is appended directly with no separator added, so any path separator must
        // already be in datadir or the suffix.
        String filename = datadir + strings[5];
        LOG.info(strings[3] + filename + "");
        scriptFile = new File(filename);
        // A missing file is not an error: the registry starts empty, and scriptFile is still kept
        // so save writes to this path.
        if (scriptFile.exists()) { 
            SAXReader reader = new SAXReader(strings[4]);
            org.dom4j.Element rootElement = reader.read(scriptFile).getRootElement();
            // selectNodes returns a raw list whose entries are treated as Elements, which is why
            // the unchecked warning is suppressed.
            List<Element> elements = rootElement.selectNodes(strings[2]);
            for (Element elem : elements) {
                scripts.add(new FuncDef(elem));
            }
        }
    }
    
    /**
     * Returns copies of the script definitions.
     */
    public Vector<FuncDef> getScripts() {
        Vector<FuncDef> rc = new Vector<FuncDef>();
        for (FuncDef def : scripts) {
            rc.add(def.copy());
        }
        return rc;
    }
    
    /**
     * Returns the stored definition rather than a copy, so changes made through it alter the
     * registry; with repeated names the first match wins, and null means no match.
     */
    public FuncDef findScript(String name) {
        for (FuncDef def : scripts) {
            if (def.getName().equals(name)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Replaces the whole list; a null argument leaves the registry empty.
     */
    public void setScripts(List<FuncDef> newScripts) {
        this.scripts.clear();
        if ( newScripts != null) {
            for (FuncDef def : newScripts ) {
                this.scripts.add(def.copy());
            }
        }
    }
    
    /**
     * Looks for function references in the source and replaces them by their actual source.
     * @param source Name or source of a function followed by possibly other code.
     * @return Source of any referenced functions and other code.
     */
    public String resolveReferences(String source) {
        // An empty opening delimiter disables the scan, and the source is returned unchanged.
        int openID = strings[10].isEmpty() ? -1 : source.indexOf(strings[10]);
        while ( openID != -1 ) {
            // Look for the next closing delimiter pair.
            int closeID = source.indexOf("", openID + strings[8].length());
            if ( closeID == -1 ) {
                // No closing delimiter, so stop looking.
                openID = -1;
            } else {
                System.out.println(strings[7] + source);
                // The reference runs from the opening delimiter through the closing one;
                // FuncDef.parse turns it into a lookup that names a document and a key.
                String lookupText = source.substring(openID, closeID+"".length());
                ScriptLookup lookup = FuncDef.parse(lookupText);
                ScriptDocument document = lookup.getDocument();
                String replacement = document.resolve(lookup.getKey());
                System.out.println(lookupText + strings[6] + replacement);
                if ( ! lookupText.equals(replacement)) {
                    // String.replace swaps every occurrence of this reference in the source, not
                    // just the one found here.
                    source = source.replace(lookupText, replacement);
                    // Shifts closeID by the length change so the next search starts past the
                    // inserted text; for example, a 10-character reference replaced by 25
                    // characters moves closeID forward by 15.
                    closeID += (replacement.length()-lookupText.length());
                }
                openID = source.indexOf(strings[9], closeID+"".length());
            }
        }
        return source;
    }
    
    public void save() throws IOException {
        XMLWriter.write(scriptFile, this);
    }

    @Override
    public String getTagName() {
        return strings[1];
    }

    /**
     * The root element has no attributes, text or CDATA of its own, so these three getters return
     * null and only getDependents supplies content.
     */
    @Override
    public Map<String, String> getAttributes() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getCData() {
        return null;
    }

    @Override
    public XMLSupplier[] getDependents() {
        // An empty registry yields null rather than an empty array; storing entries in an
        // XMLSupplier array requires every FuncDef to be an XMLSupplier.
        return (scripts.size() == 0) ? null : scripts
                .toArray(new XMLSupplier[scripts.size()]);
    }

    private static final String[] strings;
    static {
        // Runs once at class load, before any instance exists, filling DEFAULT_NAME and the eleven
        // strings used for the delimiters, the XPath, the file suffix, the tag name and the
        // messages.
        DEFAULT_NAME = decode("");
        String[] __strings = new String[11];
        __strings[0] = decode("");
        __strings[1] = decode("");
        __strings[2] = decode("");
        __strings[3] = decode("");
        __strings[4] = decode("");
        __strings[5] = decode("");
        __strings[6] = decode("");
        __strings[7] = decode("");
        __strings[8] = decode("");
        __strings[9] = decode("");
        __strings[10] = decode("");
        strings = __strings;
    }

    // Reverses the position-keyed XOR applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key repeats every five characters; position 7, for example, gives 7 % 5 = 2 and
            // key 72. XOR with the same key undoes itself.
            switch (pos % 5) {
            case 0:
                key = 50;
                break;
            case 1:
                key = 120;
                break;
            case 2:
                key = 72;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 41;
                break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns the pooled instance, so the decoded constants are also identical by
        // reference to equal literals.
        return new String(chars).intern();
    }
}
