/*
 * Describes to Castor how a CommandTransChoice maps to XML. Its one field is a multivalued
 * container of CommandTransChoiceItem entries and has no element name of its own, so each item's
 * children appear directly inside the parent element. When unmarshalling, Castor calls newInstance
 * to get a fresh item, fills it through CommandTransChoiceItemDescriptor, and then passes it to
 * setValue, which appends it. When marshalling, Castor reads the items back through getValue.
 */
package com.soldenix.cdolib.database.mongodb;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class CommandTransChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public CommandTransChoiceDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        // -- _items
        desc = new XMLFieldDescriptorImpl(com.soldenix.cdolib.database.mongodb.CommandTransChoiceItem.class,
                "_items", null, NodeType.Element);
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoice target = (CommandTransChoice) object;
                return target.getCommandTransChoiceItem();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoice target = (CommandTransChoice) object;
                    // Each call appends rather than replaces, so a parent with three items
                    // produces three add calls, in document order.
                    target.addCommandTransChoiceItem((com.soldenix.cdolib.database.mongodb.CommandTransChoiceItem) value);
                } catch (Exception ex) {
                    // Any failure, including a value of the wrong type, is rethrown as
                    // IllegalStateException carrying only the original exception's text, not its
                    // cause.
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.CommandTransChoiceItem();
            }
        };
        desc.setHandler(handler);
        // A container with a null XML name means no wrapper element is written or expected around
        // the items; the nested descriptor supplies each item's choice of child elements.
        desc.setContainer(true);
        desc.setClassDescriptor(new com.soldenix.cdolib.database.mongodb.CommandTransChoiceItemDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // Zero occurrences are accepted, so a parent element with no items passes validation.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    @Override
	public AccessMode getAccessMode() {
        return null;
    }

    @Override
	public ClassDescriptor getExtends() {
        return null;
    }

    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
	public Class getJavaClass() {
        return com.soldenix.cdolib.database.mongodb.CommandTransChoice.class;
    }

    @Override
	public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
	public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator that Castor runs against
     * CommandTransChoice instances.
     */
    @Override
	public TypeValidator getValidator() {
        return this;
    }

    @Override
	public String getXMLName() {
        return xmlName;
    }

    @Override
	public boolean isElementDefinition() {
        return elementDefinition;
    }
}
