/*
 * Models one node of a configurable extraction tree: each node has a type checked against
 * VALID_TYPES, an enabled flag, a value with an optional fallback and an ExtractionFunction.
 * Depending on its type, a node also holds an expression, a data-store FunctionDefinition or a
 * list of child nodes. Nodes are built directly or parsed from a dom4j Element, written back with
 * toElement and copied with clone, and the last two recurse through children. Every attribute,
 * element and type name comes from lookupStrings or the constants, which the static initializer
 * fills once through decode. setType, setFunction, setEnabled and setExpression each read state
 * the others set, so the order of setter calls matters.
 */
package com.velbelix.opensphere.xml.extraction;

import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.xml.XmlNames;
import com.velbelix.opensphere.xml.extraction.function.DefaultFunction;
import com.velbelix.opensphere.xml.extraction.function.ExtractionFunction;
import com.velbelix.opensphere.xml.extraction.function.SecondFunction;
import com.velbelix.opensphere.xml.extraction.function.ThirdFunction;
import com.velbelix.opensphere.xml.extraction.function.FourthFunction;
import com.velbelix.opensphere.xml.extraction.function.FifthFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.BaseElement;

public class ExtractionNode implements XmlNames
{

    public final static String ATTR_TYPE;
    public final static String ATTR_ENABLED;
    public final static String ATTR_VALUE;
    public final static String ATTR_FALLBACK_VALUE;
    public final static String ATTR_FUNCTION;
    public final static String ATTR_EXPRESSION;

    public final static String ELEMENT_NAME;
    public final static String ELEMENT_VALUE;
    public final static String ELEMENT_FALLBACK_VALUE;
    public final static String ELEMENT_DATASTORE_FUNCTION;
    public final static String ELEMENT_CHILD;
    
    public final static List<String> VALID_TYPES;

    /**
     * Names read by index throughout the class; written only in the static initializer below.
     */
    private static final String[] lookupStrings;

    // all strings are stored XOR-encoded and decoded once when the class is loaded
    static
    {
        ATTR_TYPE = decode("");
        ELEMENT_DATASTORE_FUNCTION = decode("");
        ATTR_ENABLED = decode("");
        ELEMENT_VALUE = decode("");
        ATTR_FUNCTION = decode("");
        ATTR_FALLBACK_VALUE = decode("");
        ATTR_VALUE = decode("");
        ELEMENT_FALLBACK_VALUE = decode("");
        ATTR_EXPRESSION = decode("");
        ELEMENT_NAME = decode("");
        ELEMENT_CHILD = decode("");

        // Filled after the named constants; eight rows of six give 48 entries, indexes 0 to 47,
        // which covers the highest index read below.
        lookupStrings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

        // Arrays.asList gives a fixed-size list; setType rejects any type not contained in it.
        VALID_TYPES = Arrays.asList(decode(""), decode(""), decode(""));
    }

    /**
     * Starts as an empty string for directly built nodes, while the Element constructor stores
     * null when no value text is found.
     */
    private String value = "";

    private String fallbackValue;

    private ExtractionFunction function = new DefaultFunction();

    private String type;

    private String expression;

    private FunctionDefinition dataStoreFunction;

    private boolean enabled;

    private List<ExtractionNode> children;

    public static boolean interrupted;

    /**
     * Assigns a starting type directly, skipping setType's checks and side effects; clone relies
     * on this before it calls setType itself.
     */
    public ExtractionNode(boolean enabled)
    {
        this.type = lookupStrings[31];
        this.enabled = enabled;
    }

    public ExtractionNode(String value, String expression, boolean enabled)
    {
        this.type = lookupStrings[33];
        // A null value is stored as an empty string, which hasValue then reports as absent.
        this.value = value == null ? "" : value;
        // The type is assigned first because setExpression throws for one type when the expression
        // is blank.
        setExpression(expression);
        this.enabled = enabled;
    }

    @SuppressWarnings("unchecked")
	public ExtractionNode(Element element) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
        type = lookupStrings[1];
        // dom4j's valueOf returns an empty string when the XPath matches nothing, and the next
        // line turns that into null.
        value = element.valueOf(namespace.getPrefix() + "" + lookupStrings[6]);
        value = (value.equals("") ? null : value);
        
        fallbackValue = element.valueOf(namespace.getPrefix() + "" + lookupStrings[8]);
        fallbackValue = (fallbackValue.equals("") ? null : fallbackValue);
        String functionClassName = element.attributeValue(lookupStrings[11]);

        if (functionClassName != null)
        {
            // Loads the named class without running its static initializer, checks that it is an
            // ExtractionFunction and creates it through its no-argument constructor; a wrong class
            // fails with ClassCastException or one of the declared exceptions.
            function = Class.forName(functionClassName, false, ExtractionNode.class.getClassLoader()).asSubclass(ExtractionFunction.class).newInstance();
        }

        // Only the one lookup entry counts as enabled and any other text means disabled; enabled
        // must be set before setType below, which throws for one type when the node is disabled.
        enabled = element.attributeValue(lookupStrings[2]).equals(lookupStrings[3]);

        // setType validates the attribute, defaults a null type, and for one type replaces the
        // function loaded above with a DefaultFunction.
        setType(element.attributeValue(lookupStrings[5]));

        // The now-validated type decides which single part is parsed: expression, data-store
        // function or children.
        if (type.equals(lookupStrings[7]))
        {
            expression = element.attributeValue(lookupStrings[12]);
        }
        else if (type.equals(lookupStrings[4]))
        {
            dataStoreFunction = new FunctionDefinition((Element) element.selectSingleNode(namespace.getPrefix() + "" + lookupStrings[13]));
        }
        else if (type.equals(lookupStrings[10]))
        {
            // Children are parsed recursively; when nothing matches, children stays null and
            // hasChildren reports false.
            List<Element> elements = element.selectNodes(namespace.getPrefix() + "" + lookupStrings[9]);

            if (elements != null && elements.size() > 0)
            {
                children = new ArrayList<ExtractionNode>();

                for (Element child : elements)
                {
                    children.add(new ExtractionNode(child));
                }
			}
		}
	}

	public void setValue(String value)
	{
		this.value = value;
    }
	
	/**
	 * return the fallback value if set else return the value which could be null
	 */
	public String getResolvedValue(){
		// A non-null fallback wins even when blank: with fallback "  " and value "x" this returns
		// "  ", though hasFallbackValue reports false.
		return fallbackValue == null ? value : fallbackValue;
	}

	/**
	 * Null and whitespace-only fallbacks both count as absent.
	 */
	public boolean hasFallbackValue()
	{

		if (fallbackValue == null)
		{
			return false;
		}
		else if (fallbackValue.trim().isEmpty())
		{
			return false;
		}

		return true;
	}

	public void setFallbackValue(String fallbackValue)
	{
		this.fallbackValue = fallbackValue;
	}

	public String getExpression()
	{
		// Two types report null here whatever expression is stored.
		return type.equals(lookupStrings[15]) || type.equals(lookupStrings[16]) ? null : expression;
	}

	public void setExpression(String expression)
	{
		// Blank input clears the expression, except for one type where it throws
		// IllegalStateException; other input is stored trimmed, so " a+b " becomes "a+b".
		if (expression == null || expression.trim().isEmpty())
		{
			if (type.equals(lookupStrings[30]))
			{
				throw new IllegalStateException(lookupStrings[29]);
			}

			this.expression = null;
		}
		else
		{
			this.expression = expression.trim();
		}
	}

    public static ExtractionFunction[] createDefaultFunctions()
    {
        // Each call returns five fresh instances, so callers can keep or change them
        // independently.
        return new ExtractionFunction[] { new DefaultFunction(), new SecondFunction(), new ThirdFunction(), new FourthFunction(), new FifthFunction() };
    }

    public ExtractionFunction getFunction()
    {
        return function;
    }

    public void setFunction(ExtractionFunction function)
    {
        // Null is replaced by a DefaultFunction, so this setter never stores null.
        if (function == null)
        {
            function = new DefaultFunction();
        }

        // A direct-type node only accepts a function equal to a new DefaultFunction; the check
        // reads the current type, so the type must be set before the function.
        if (isDirectType() && !function.equals(new DefaultFunction()))
        {
            throw new IllegalStateException(lookupStrings[32]);
        }

        this.function = function;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        if (type == null)
        {
            // A missing type falls back to one fixed entry, which must itself be in VALID_TYPES to
            // pass the check below.
            type = lookupStrings[19];
        }

        if (!VALID_TYPES.contains(type))
        {
            throw new IllegalArgumentException(lookupStrings[20] + type + "");
        }
        else if (type.equals(lookupStrings[22]))
        {
            // nodes of this type must be enabled
            if (enabled)
            {
                // Entering this type replaces any earlier function with DefaultFunction.
                function = new DefaultFunction();
            }
            else
            {
                throw new IllegalArgumentException(lookupStrings[26]);
            }
        }

        // The type is assigned only after validation, so a rejected type throws before anything on
        // the node changes.
        this.type = type;

        if (type.equals(lookupStrings[21]) || type.equals(lookupStrings[24]))
        {
            // Switching to these types drops any data-store function.
            dataStoreFunction = null;
        }

        if (type.equals(lookupStrings[23]) || type.equals(lookupStrings[25]))
        {
            // These types empty the child list in place but keep it non-null, so hasChildren still
            // reports true.
            if (children != null)
            {
                children.clear();
            }
        }
    }

    public boolean isTerminal()
    {
        return type.equals(lookupStrings[28]);
    }
    
    public boolean isConstant()
    {
        return type.equals(lookupStrings[47]);
    }
    
    public boolean hasExpression()
	{
		// One type needs a non-empty expression and another a data-store function that validates;
		// every other type counts as satisfied.
		if (type.equals(lookupStrings[18]))
		{
			return expression != null ? !expression.isEmpty() : false;
		}

		if (type.equals(lookupStrings[17]))
		{
			return dataStoreFunction != null ? dataStoreFunction.validate() : false;
		}

		return true;
	}

    public boolean isDirectType()
    {
        return type.equals(lookupStrings[34]);
    }

    public boolean hasValue()
    {
        if (value == null)
        {
            return false;
        }

        // Whitespace-only values count as absent.
        return value.trim().isEmpty() ? false : true;
    }

    public String getValue()
    {
        return value;
    }

    public boolean hasChildren()
    {
        // Also true for an empty list, for example after setChildren with a null list;
        // getChildCount tells whether any children exist.
        return children != null;
    }

    public int getChildCount()
    {
        return children == null ? 0 : children.size();
    }

    public List<ExtractionNode> cloneChildren()
    {
        if (children == null)
        {
            return null;
        }

        // Each child is cloned, and clone recurses into that child's own children; a null list
        // stays null instead of becoming empty.
        List<ExtractionNode> nodeList = new ArrayList<ExtractionNode>();

        for (ExtractionNode node : children)
        {
            nodeList.add(node.clone());
        }

        return nodeList;
    }

    public ExtractionNode[] getChildrenArray()
    {
        if (children == null)
        {
            return null;
        }

        // The array holds the same child objects, not copies, and later changes to the list do not
        // show in it.
        return children.toArray(new ExtractionNode[children.size()]);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        // One type must stay enabled, matching the check in setType.
        if (!enabled && type.equals(lookupStrings[36]))
        {
            throw new IllegalArgumentException(lookupStrings[35] + type);
        }

        this.enabled = enabled;
    }

    public void setChildren(List<ExtractionNode> childrenList)
    {
        // A null list empties the current list in place without discarding it and leaves the type
        // unchanged.
        if (childrenList == null)
        {
            if (children != null)
            {
                children.clear();
            }

            return;
        }

        // The type switch runs first because setType may clear the old children; the caller's list
        // is then stored itself, so the caller's later edits show in this node.
        setType(lookupStrings[27]);

        children = childrenList;
    }

    public void setChildren(ExtractionNode[] childrenArray)
    {
        if (childrenArray == null)
        {
            children = null;
        }
        else
        {
            // Unlike the List overload, this copies into a new list and does not retype the node;
            // a null array resets children to null.
            children = new ArrayList<ExtractionNode>();
            Collections.addAll(children, childrenArray);
        }
    }

    public Element toElement()
    {
        // Builds a detached element; the function is written as its class name, which the Element
        // constructor loads back by reflection, so that class needs a public no-argument
        // constructor.
        BaseElement rootElement = new BaseElement(new QName(lookupStrings[37], namespace));

        rootElement.addAttribute(lookupStrings[39], type);

        if (getFunction() != null)
        {
			rootElement.addAttribute(lookupStrings[41], getFunction().getClass().getName());
		}
		// Written as one of two lookup entries; on reading, only the entry the Element constructor
		// compares against counts as enabled.
		rootElement.addAttribute(lookupStrings[46], enabled ? lookupStrings[44] : lookupStrings[38]);

		if (value != null)
		{
			rootElement.addElement(new QName(lookupStrings[40], namespace)).setText(value);
		}

		if (fallbackValue != null)
		{
			rootElement.addElement(new QName(lookupStrings[42], namespace)).setText(fallbackValue);
		}

		if (expression != null)
		{
			rootElement.addAttribute(lookupStrings[43], expression);
		}

        // One type nests its data-store function instead of children; for other types, an existing
        // but empty list writes no child elements.
        if (type.equals(lookupStrings[45]))
        {
            rootElement.add(dataStoreFunction.toElement());
        }
        else if (children != null)
        {
            for (ExtractionNode node : children)
            {
                rootElement.add(node.toElement());
            }
        }

        return rootElement;
    }

    public FunctionDefinition getDataStoreFunction()
    {
        return dataStoreFunction;
    }

    public void setDataStoreFunction(FunctionDefinition dataStoreFunction)
    {
        if (dataStoreFunction != null)
        {
            // A non-null function forces the type first, which may clear children; passing null
            // keeps the current type.
            setType(lookupStrings[14]);
        }

        this.dataStoreFunction = dataStoreFunction;
    }

    @Override
    public ExtractionNode clone()
	{
		// The source's enabled flag goes in first so that setType's enabled check sees it.
		ExtractionNode node = new ExtractionNode(enabled);

		// Type is copied before function and expression because both of those setters check it.
		node.setType(type);
		node.setValue(value);
		node.setFallbackValue(fallbackValue);
		// The function object is shared with the original, not copied.
		node.setFunction(function);
		node.setExpression(expression);

		// deep clone data store function
		if (type.equals(lookupStrings[0]))
		{
			// For this type, the data-store function is cloned and the children are skipped.
			node.setDataStoreFunction(dataStoreFunction.clone());
			return node;
		}

		// deep clone children
		node.setChildren(cloneChildren());

		return node;
	}

    /**
     * XORs each character with one of five keys chosen by its position: index 7 gives 7 % 5 = 2
     * and key 125; XOR is its own inverse, so this routine would also encode.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 115;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
