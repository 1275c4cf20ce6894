package com.midadex.soleng.eac.toolkit.parsing;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.component.Component;
import com.midadex.soleng.eac.toolkit.component.ServerComponent;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

public class EacElementDefinitionParser extends AbstractBeanDefinitionParser {

    private static Logger log = Logger.getLogger(EacElementDefinitionParser.class.getName());

    private String id = null;
    private String parentBeanId = null;
    private boolean elementIdApplicable = true;
    private Class<?> beanClass;
    private boolean isAbstract = false;
    private String[] customAttrs;
    private String[] customBeanReferenceAttrs;
    private String[] customElements;
    private String[] customListElements;
    @SuppressWarnings("unused")
    private ParserContext parserContext;

    public void setId(String ID) {
        this.id = ID;
    }
    
    /**
     * Never returns null: without a configured id, "AppBase" is returned.
     */
    public String getId() {
        String retval = this.id;
        if (null == retval) {
            retval = "AppBase"; // default ID
        }
        return retval;
    }

    public void setParentBeanId(String parent) {
        this.parentBeanId = parent;
    }
    
    public String getParentBeanId() {
        return this.parentBeanId;
    }
    
    public void setElementIdApplicable(boolean applicable) {
        this.elementIdApplicable = applicable;
    }
    
    public boolean isElementIdApplicable() {
        return this.elementIdApplicable;
    }
    
    /**
     * Provides ability to set a Class for this parsed element.
     */
    public void setBeanClass(Class<?> newClass) {
        this.beanClass = newClass;
    }

    /**
     * Checks to see if a "class" attribute is specified and then uses that Class if available.
     */
    protected Class<?> getBeanClass(Element element) {
        // A non-blank "class" attribute overrides the configured class. If that class cannot be
        // loaded, a warning is logged and the configured class is kept. With neither, EacElement
        // is used.
        Class<?> retval = this.beanClass;
        String attrValue = element.getAttribute("class");
        if (StringUtils.hasText(attrValue)) {
            try {
                Class<?> clazz = Class.forName(attrValue);
                if (null != clazz) {
                    retval = clazz;
                }
            } catch (ClassNotFoundException cnfe) {
                log.warning("Error parsing 'class' attribute:" + cnfe.getMessage());
            }
        }
        if (null == retval) {
            retval = EacElement.class;
        }
        return retval;
    }
    
    /**
     * Intended to convert the current bean being parse to an abstract bean.
     * 
     * @see org.springframework.beans.factory.support.AbstractBeanDefinition#setAbstract(boolean)
     */
    public void setIsAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }
    
    public boolean getIsAbstract() {
        return this.isAbstract;
    }

    /**
     * Allow setting of custom attributes to be parsed from a component.
     */
    public void setCustomAttrs(String[] attrs) {
        this.customAttrs = attrs;
    }
    
    public String[] getCustomAttrs() {
        return this.customAttrs;
    }

    /**
     * Allow setting of custom elements to be parsed from a component.
     */
    public void setCustomElements(String[] elems) {
        this.customElements = elems;
    }
    
    public String[] getCustomElements() {
        return this.customElements;
    }
    
    /**
     * Custom list elements to be parsed from a component.
     */
    public String[] getCustomListElements() {
        return this.customListElements;
    }

    public void setCustomListElements(String[] customListElements) {
        this.customListElements = customListElements;
    }
    
    /**
     * Custom attributes to be parsed as bean references.
     */
    public String[] getCustomBeanReferenceAttrs() {
        return this.customBeanReferenceAttrs;
    }

    /**
     * Attributes to treat as references to other DOM beans.
     */
    public void setCustomBeanReferenceAttrs(String[] customBeanReferenceAttrs) {
        this.customBeanReferenceAttrs = customBeanReferenceAttrs;
    }

    /**
     * Construct a bean definition based on an Midadex Application Controller (EAC) Platform Services Configuration schema element.
     */
    @SuppressWarnings("unchecked")
	@Override
    protected AbstractBeanDefinition parseInternal(Element element,
            ParserContext parserContext) {
        this.parserContext = parserContext;
        Class<?> beanClass = getBeanClass(element);
        Assert.state(beanClass != null, "Class returned from getBeanClass(Element) must not be null");
        // Each element is first built as its own root definition; a parent is attached only
        // through the override step below.
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(beanClass);

        BeanDefinitionBuilder parentBuilder = null;
        // Create parent beanDefinitionBuilder, if ID specified.
        if (null != this.parentBeanId) {
            parentBuilder = BeanDefinitionBuilder.childBeanDefinition(this.parentBeanId);
        }
        builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested() && parserContext.getContainingBeanDefinition().isSingleton()) {
            // Inner bean of a singleton is made a singleton too
            builder.setScope("singleton");
        }
        doParse(element, builder);
        AbstractBeanDefinition definition = builder.getBeanDefinition();
        // The result is a child of parentBeanId that carries the parsed class, scope and
        // properties. Values from the parent definition fill in only what this element left unset.
        if (null != parentBuilder) {
            AbstractBeanDefinition parent = parentBuilder.getBeanDefinition();
            // Override the parent definition with the parsed settings and use it as the result.
            parent.overrideFrom(definition);
            definition = parent;
        }

        return definition;
    }

    /**
     * Set base properties availble to all EAC elements without custom parsing logic. Also parse otherwise unhandled
     * elements.
     * 
     */
    protected void doParse(Element element, BeanDefinitionBuilder bean) {
        // When two steps below set the same property name, the later call replaces the earlier
        // value. So a custom attribute that shares a name with a base attribute overrides it.
        bean.setAbstract(getIsAbstract());
        parseAttributes(EacToolkitNamespaceHandler.EAC_BASE_ATTRIBUTES, element, bean);
        parseAttributesAsBeanReferences(EacToolkitNamespaceHandler.EAC_BASE_REF_ATTRIBUTES, element, bean);
        parseAttributesAsBeanReferences(this.customBeanReferenceAttrs, element, bean);

        // Parse 'host' attribute for first class components, by the class this element resolves to
        Class<?> beanClass = bean.getRawBeanDefinition().getBeanClass();
        if (!isAbstract && beanClass != null && Component.class.isAssignableFrom(beanClass)) {
            parseAttributesAsBeanReferences("host-id", "host", element, bean);
        }
        // Parse shutdown and startup script refs for components
        if (beanClass != null && ServerComponent.class.isAssignableFrom(beanClass)) {
            parseAttributesAsBeanReferences("pre-shutdown-script", "preShutdownScript", element, bean);
            parseAttributesAsBeanReferences("post-startup-script", "postStartupScript", element, bean);
        }
        parseElements(EacToolkitNamespaceHandler.EAC_BASE_ELEMENTS, element, bean);

        // Handle custom attributes and elements
        parseAttributes(getCustomAttrs(), element, bean);
        parseElements(getCustomElements(), element, bean);

        // Handle simple collection parsing
        // note: plural "properties" and "directories" are tag names in the Spring config
        parsePropertyElements("property", element, bean);
        parsePropertyElements("directory", element, bean);
        // With mapType false, "property" children placed directly under this element become
        // separate bean properties. The wrapped form above instead gathers them from a
        // "properties" element into one map.
        parsePropertyElements("property", element, bean, false);
        parseArgElements("arg", element, bean);
        parseArgElements("java-option", element, bean);
        parseArgElements("agidx-arg", element, bean);
        parseClasspath(element, bean);
        parseListElements("dgraph-children", "dgraph-child", element, bean);
        parseListElements("input-prefix-list", "input-prefix", element, bean);

        // Add child element references
        parseChildElements("dgraph", element, bean);
        parseChildElements("agraph", element, bean);
        parseChildElements("forge", element, bean);
        parseChildElements("dgidx", element, bean);
        parseChildElements("agidx", element, bean);
        
        // parse child element reference with bean ref attribute
        parseChildElementReferences("custom-bean", element, bean);
        parseChildElementReferences("ssl-config", element, bean);

        // Parse custom list elements
        parseCustomListElements(element, bean);

        // Tries to resolve and store the element 'id' attribute or the default id.
        if (isElementIdApplicable()) {
            // No parser context is passed; resolveId here does not read it.
            bean.addPropertyValue("elementId", resolveId(element, bean.getBeanDefinition(), null));
        }
    }

    /**
     * Utility method for parsing attributes and adding them to a bean as property values.
     * 
     * @param attributeNames Names of the attributes to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseAttributes(String[] attributeNames, Element element, BeanDefinitionBuilder bean) {
        String attrValue = "";
        if (null != attributeNames) {
            for (int i = 0; i < attributeNames.length; i++) {
                // A missing DOM attribute reads as an empty string, so absent and whitespace-only
                // attributes are both skipped. Names are camel-cased, so "host-id" becomes
                // "hostId".
                attrValue = element.getAttribute(attributeNames[i]);
                if (StringUtils.hasText(attrValue)) {
                    bean.addPropertyValue(getPropNameFromTag(attributeNames[i]), attrValue);
                }
            }
        }
    }

    /**
     * Utility method for parsing attributes and adding them to a bean as bean references.
     * 
     * @param attributeNames Names of the attributes to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseAttributesAsBeanReferences(String[] attributeNames, Element element, BeanDefinitionBuilder bean) {
        String attrValue = "";
        if (null != attributeNames) {
            for (int i = 0; i < attributeNames.length; i++) {
                // The attribute value is taken as a bean name; the reference is resolved only when
                // the bean is created.
                attrValue = element.getAttribute(attributeNames[i]);
                if (StringUtils.hasText(attrValue)) {
                    bean.addPropertyReference(getPropNameFromTag(attributeNames[i]), attrValue);
                }
            }
        }
    }

    /**
     * Utility method for parsing attributes and adding them to a bean as bean references.
     * 
     * @param attributeName Name of the attribute to parse.
     * @param propertyName Name of the bean property receiving the reference.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseAttributesAsBeanReferences(String attributeName, String propertyName, Element element,
            BeanDefinitionBuilder bean) {
        String attrValue = "";
        if (null != attributeName) {
            // Unlike the array form, the property name is used exactly as given and is not derived
            // from the attribute name.
            attrValue = element.getAttribute(attributeName);
            if (StringUtils.hasText(attrValue)) {
                bean.addPropertyReference(propertyName, attrValue);
            }
        }
    }

    /**
     * Utility method for parsing elements and adding them to a bean as property values.
     * 
     * @param elementNames Names of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseElements(String[] elementNames, Element element, BeanDefinitionBuilder bean) {
        Element subElement = null;
        String elementValue = "";
        if (null != elementNames) {
            for (int i = 0; i < elementNames.length; i++) {
                // Only the first child with each name is read. Later ones are ignored, and so is a
                // first child whose text is blank.
                subElement = DomUtils.getChildElementByTagName(element, elementNames[i]);
                if (null != subElement) {
                    elementValue = DomUtils.getTextValue(subElement);
                    if (StringUtils.hasText(elementValue)) {
                        bean.addPropertyValue(getPropNameFromTag(elementNames[i]), elementValue);
                    }
                }
            }
        }
    }

    /**
     * Utility method for parsing property elements and adding them to a bean as property values.
     * 
     * @param elemName Name of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parsePropertyElements(String elemName, Element element, BeanDefinitionBuilder bean) {
        parsePropertyElements(elemName, element, bean, true);
    }

    /**
     * Utility method for parsing property elements and adding them to a bean as property values.
     * 
     * @param elemName Name of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     * @param mapType True indicates the property name-value pairs will be returned in a map, otherswise the property
     *        name-value pairs will be added to the bean as individual property values.
     */
    protected void parsePropertyElements(String elemName, Element element, BeanDefinitionBuilder bean,
            boolean mapType) {
        Element childElement;
        if (mapType) {
            // In map mode the entries sit under a plural wrapper, such as "property" under
            // "properties". Otherwise they are direct children of the element itself.
            childElement = DomUtils.getChildElementByTagName(element, pluralize(elemName));
        } else {
            childElement = element;
        }
        if (null != childElement) {
            List<Element> propElements = DomUtils.getChildElementsByTagName(childElement, elemName);
            Iterator<Element> i = propElements.iterator();
            Element elem = null;
            ManagedMap props = new ManagedMap();
            // Merging is on, so a child definition's map is combined with a same-named map from
            // its parent rather than replacing it.
            props.setMergeEnabled(true);
            String propName = null;
            String propValue = null;
            while (i.hasNext()) {
                elem = i.next();
                propName = elem.getAttribute("name");
                propValue = elem.getAttribute("value");
                // A non-blank "value" attribute takes precedence over the element's text.
                if(!StringUtils.hasText(propValue)){
                    propValue = DomUtils.getTextValue(elem);
                }
                
                // In map mode the first value for a name is kept, and later duplicates are logged
                // and dropped. In property mode there is no duplicate check.
                if(mapType && props.containsKey(propName)){
                    log.warning("Found multiple " + elemName + " elements with name '" + propName + "'. Names must be unique. Ignoring new value '" + propValue + "'.");
                    continue;
                }
                
                if(mapType){
                    props.put(propName, propValue);
                }else{
                    bean.addPropertyValue(propName, propValue);
                }
            }
            // An empty map is not set, so any parent or default value stays.
            if (mapType && !props.isEmpty()) {
                String beanProp = pluralize(elemName);
                if ("directories".equals(beanProp)) {
                    // Exception for ambiguities between directories and properties
                    beanProp = "customDirectories";
                }
                bean.addPropertyValue(beanProp, props);
            }
        }
    }

    /**
     * Utility method for parsing "arg" elements and adding them to a bean as a list property value.
     * 
     * @param elemName Name of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseArgElements(String elemName, Element element, BeanDefinitionBuilder bean) {
        // Handle simple, argument collection parsing
        Element childElement = DomUtils.getChildElementByTagName(element, pluralize(elemName));
        if (null != childElement) {
            List argElements = DomUtils.getChildElementsByTagName(childElement, elemName);
            Iterator i = argElements.iterator();
            Element elem = null;
            ManagedList args = new ManagedList();
            // Merging is off, so this list replaces any same-named list from a parent. The
            // property is the camel-cased plural: "java-option" gives "javaOptions" and
            // "agidx-arg" gives "agidxArgs". A wrapper with no entries still sets an empty list.
            args.setMergeEnabled(false);
            while (i.hasNext()) {
                elem = (Element) i.next();
                args.add(DomUtils.getTextValue(elem));
            }
            String beanProp = pluralize(elemName);
            bean.addPropertyValue(getPropNameFromTag(beanProp), args);
        }
    }

    /**
     * Utility method for parsing "classpath" and all contained elements and adding them to a bean as properties.
     * 
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseClasspath(Element element, BeanDefinitionBuilder bean) {
        Element childElement = DomUtils.getChildElementByTagName(element, "classpath");
        if (null != childElement) {
            List cpElements = DomUtils.getChildElementsByTagName(childElement, "classpath-entry");
            Iterator i = cpElements.iterator();
            Element elem = null;
            ManagedList classpath = new ManagedList();
            // A classpath element with no entries still sets an empty list, which replaces any
            // parent list.
            classpath.setMergeEnabled(false);
            while (i.hasNext()) {
                elem = (Element) i.next();
                classpath.add(DomUtils.getTextValue(elem));
            }
            String beanProp = "classpath";
            bean.addPropertyValue(getPropNameFromTag(beanProp), classpath);
        }
    }

    /**
     * Handle simple, list collection parsing
     * 
     * @param listName Name of the list to parse.
     * @param elemName Name of the list entry elements.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseListElements(String listName, String elemName, Element element, BeanDefinitionBuilder bean) {
        // Handle simple list collection parsing
        Element childElement = DomUtils.getChildElementByTagName(element, listName);
        if (null != childElement) {
            List entryElements = DomUtils.getChildElementsByTagName(childElement, elemName);
            Iterator i = entryElements.iterator();
            Element elem = null;
            ManagedList list = new ManagedList();
            // The property is named after the list tag, not the entry tag. For example,
            // "dgraph-children" gives "dgraphChildren". A list element with no entries still sets
            // an empty list.
            list.setMergeEnabled(false);
            while (i.hasNext()) {
                elem = (Element) i.next();
                list.add(DomUtils.getTextValue(elem));
            }
            bean.addPropertyValue(getPropNameFromTag(listName), list);
        }
    }

    /**
     * Utility method for parsing lists of known EAC elements and adding them to a bean as property values.
     * 
     * @param elemName Name of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseChildElements(String elemName, Element element, BeanDefinitionBuilder bean) {
        List childElements = DomUtils.getChildElementsByTagName(element, elemName);
        if (null != childElements) {
            Iterator i = childElements.iterator();
            Element elem = null;
            ManagedList children = new ManagedList();
            while (i.hasNext()) {
                elem = (Element) i.next();
                children.add(new RuntimeBeanReference(elem.getAttribute("ref")));
            }
            // The property is set only when at least one entry exists. For example, two "dgraph"
            // children give a "dgraphs" property holding two references, and none leaves any
            // parent or default value in place.
            if (!children.isEmpty()) {
                String beanPropertyName = pluralize(elemName);
                beanPropertyName = getPropNameFromTag(beanPropertyName);
                bean.addPropertyValue(beanPropertyName, children);
            }
        }
    }
    /**
     * Utility method for parsing bean references via the bean attribute and adding them to a bean as property values.
     * 
     * @param elemName Name of the elements to parse.
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    protected void parseChildElementReferences(String elemName, Element element, BeanDefinitionBuilder bean) {
        List childElements = DomUtils.getChildElementsByTagName(element, elemName);
        if (null != childElements) {
            Iterator i = childElements.iterator();
            Element elem = null;
            while (i.hasNext()) {
                elem = (Element) i.next();
                // The "bean" attribute names the target property. Without it, the "ref" value
                // serves as both the property name and the referenced bean name. Entries that
                // target the same property replace one another, so the last one wins.
                if (elem.getAttribute("bean") != null && elem.getAttribute("bean").length() > 0) {
                    bean.addPropertyValue(elem.getAttribute("bean"), new RuntimeBeanReference(elem.getAttribute("ref")));                    
                } else {
                    bean.addPropertyValue(elem.getAttribute("ref"), new RuntimeBeanReference(elem.getAttribute("ref")));
                }
            }
        }
    }

    /**
     * Utility method for parsing lists of specified custom list elements and adding them to a bean as property values.
     * 
     * @param element Element being parsed.
     * @param bean Current bean being parsed from an element.
     */
    private void parseCustomListElements(Element element, BeanDefinitionBuilder bean) {
        if (null != this.customListElements) {
            // Each custom name is handled as a reference list under its plural camel-cased name.
            // For example, "foo-bar" fills the property "fooBars".
            for (String listElement : this.customListElements) {
                parseChildElements(listElement, element, bean);
            }
        }
    }

    /**
     * Resolve the ID for the supplied {@code Element}.
     * <p>
     * The default implementation simply parsed for an "id" attribute.
     * 
     * @param element The element to resolve the ID for.
     * @param definition The bean definition being constructed.
     * @param parserContext Parsing context.
     * @return The "id" attribute if set, otherwise the configured id, or {@code AppBase} if none is configured.
     */
    @Override
    protected String resolveId(Element element, AbstractBeanDefinition definition, ParserContext parserContext)
            throws BeanDefinitionStoreException {
        // A non-blank "id" attribute wins. Otherwise the configured id is used, which falls back
        // to "AppBase".
        String id = element.getAttribute("id");
        // Try the configured id
        if (!StringUtils.hasText(id)) {
            id = getId();
            if (null == id) {
                id = "AppBase"; // default ID
            }
        }
        return id;
    }

    /**
     * Converts an EAC tag name to a Spring bean property based on camel case.
     * 
     * @param tagname Name of EAC XML tag.
     * @return Getter/Setter base name to use for EAC XML element.
     */
    private String getPropNameFromTag(String tagname) {
        String propName = tagname;
        if (null != propName) {
            // Hyphens are removed starting from the last one, and the letter after each is
            // upper-cased. For example, "pre-shutdown-script" becomes "pre-shutdownScript" and
            // then "preShutdownScript". A null tag is returned unchanged.
            while (-1 != propName.indexOf("-")) {
                propName = propName.substring(0, propName.lastIndexOf("-"))
                        + propName.substring(propName.lastIndexOf("-") + 1, propName.lastIndexOf("-") + 2)
                                .toUpperCase()
                        + propName.substring(propName.lastIndexOf("-") + 2, propName.length());
            }
        }
        return propName;
    }

    /**
     * Pluralize a word generically.
     * 
     * @param word The word to be pluralized.
     * @return The plural form of the word.
     */
    private String pluralize(String word) {
        // Only a suffix is added: "property" becomes "properties" and "dgraph" becomes "dgraphs".
        // Null stays null.
        String term = word;
        if (null != term) {
            // Any word ending in "y" gets "ies", even words like "key" or "day"
            if (term.endsWith("y")) {
                term = term.substring(0, term.length() - 1) + "ies";
            } else {
                term = term + "s";
            }
        }
        return term;
    }

}
