/*
 * Tells Castor how to read and write a CommandTransChoiceItem as a choice among six child elements
 * named Command, If, For, SetVar, HandleTrans and Log, each bound to one slot of the item. Every
 * alternative is registered the same way. An anonymous XMLFieldHandler reads through the item's
 * getter, writes through its setter and creates an empty target object for Castor to fill. Each
 * alternative is then marked single-valued and required with minOccurs 1.
 * CommandTransChoiceDescriptor installs this descriptor as the class descriptor of its item list,
 * so the parent's container field and this choice together describe a sequence of steps.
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

public class CommandTransChoiceItemDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public CommandTransChoiceItemDescriptor() {
        super();
        // Declaring the compositor as a choice marks the six element fields registered below as
        // alternatives for one item, rather than a sequence in which each must appear in turn.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        // -- _command
        desc = new XMLFieldDescriptorImpl(com.soldenix.cdolib.database.mongodb.Command.class, "_command",
                "Command", NodeType.Element);
        // The handler is Castor's only path to the slot: getValue is used when marshalling, and
        // newInstance followed by setValue is used when unmarshalling a Command element.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                // The cast is unguarded, so an object other than CommandTransChoiceItem raises
                // ClassCastException straight to the caller, unlike setValue, which wraps its
                // failures.
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getCommand();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    // A second Command element for the same item would replace the first, since
                    // the setter only assigns.
                    target.setCommand((com.soldenix.cdolib.database.mongodb.Command) value);
                } catch (Exception ex) {
                    // Wrapping keeps the handler within its declared exceptions; only
                    // ex.toString() survives, not the cause or its stack trace.
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                // Returns an empty Command, which Castor populates from the element's content
                // before handing it to setValue.
                return new com.soldenix.cdolib.database.mongodb.Command();
            }
        };
        desc.setHandler(handler);
        // Required, non-multivalued and minOccurs 1 together mean that when this branch is the one
        // chosen, its element must be present and may not repeat.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _if
        desc = new XMLFieldDescriptorImpl(com.soldenix.cdolib.database.mongodb.If.class, "_if", "If",
                NodeType.Element);
        // Same handler pattern as Command, bound to the If element and the getIf/setIf pair;
        // newInstance supplies an empty If for Castor to fill.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getIf();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    target.setIf((com.soldenix.cdolib.database.mongodb.If) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.If();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _for
        desc = new XMLFieldDescriptorImpl(com.soldenix.cdolib.database.mongodb.For.class, "_for", "For",
                NodeType.Element);
        // Same pattern for the For element; the setter parameter is named _for because for is a
        // Java keyword.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getFor();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    target.setFor((com.soldenix.cdolib.database.mongodb.For) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.For();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _setVar
        desc = new XMLFieldDescriptorImpl(
                com.soldenix.cdolib.database.mongodb.SetVar.class, "_setVar", "SetVar", NodeType.Element);
        // Same pattern for SetVar, routed through getSetVar and setSetVar.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getSetVar();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    target.setSetVar((com.soldenix.cdolib.database.mongodb.SetVar) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.SetVar();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _handleTrans
        desc = new XMLFieldDescriptorImpl(
                com.soldenix.cdolib.database.mongodb.HandleTrans.class, "_handleTrans", "HandleTrans",
                NodeType.Element);
        // Same pattern for HandleTrans; like the others, a wrong value type surfaces as
        // IllegalStateException with only the original message text.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getHandleTrans();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    target.setHandleTrans((com.soldenix.cdolib.database.mongodb.HandleTrans) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.HandleTrans();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _log
        desc = new XMLFieldDescriptorImpl(com.soldenix.cdolib.database.mongodb.Log.class, "_log", "Log",
                NodeType.Element);
        // Last alternative, Log, registered with the same handler, required flag and minOccurs 1
        // as the five before it.
        handler = new XMLFieldHandler() {

            @Override
            public Object getValue(Object object) throws IllegalStateException {
                CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                return target.getLog();
            }

            @Override
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    CommandTransChoiceItem target = (CommandTransChoiceItem) object;
                    target.setLog((com.soldenix.cdolib.database.mongodb.Log) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(Object parent) {
                return new com.soldenix.cdolib.database.mongodb.Log();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    /**
     * Returns no access mode; together with getExtends returning null, CommandTransChoiceItem is
     * described without any base descriptor to inherit fields from.
     */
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

    /**
     * Ties this descriptor to CommandTransChoiceItem, the class whose getters and setters the six
     * handlers call.
     */
    @Override
	public Class getJavaClass() {
        return com.soldenix.cdolib.database.mongodb.CommandTransChoiceItem.class;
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
     * The descriptor acts as its own TypeValidator, so validation of an item uses the field
     * validators and choice compositor set up in the constructor.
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
