/*
 * Spring Data annotation handling comes from the base class. The field name reported for storage
 * is the resolved property name, and no association object is ever built.
 */
package org.syvatec.data.blockchain.core.mapping;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

import org.springframework.data.mapping.Association;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.model.AnnotationBasedPersistentProperty;
import org.springframework.data.mapping.model.SimpleTypeHolder;

/**
 * A property of a blockchain entity. Its field name is the property's name.
 */
public class SimpleBlockChainPersistentProperty extends AnnotationBasedPersistentProperty<BlockChainPersistentProperty>
        implements BlockChainPersistentProperty {

    public SimpleBlockChainPersistentProperty(Field field, PropertyDescriptor propertyDescriptor,
                                              PersistentEntity<?, BlockChainPersistentProperty> owner, SimpleTypeHolder simpleTypeHolder) {
        super(field, propertyDescriptor, owner, simpleTypeHolder);
    }

    @Override
    public String getFieldName() {
        // getName is the name that the base class took from the field or property descriptor.
        return getName();
    }

    @Override
    protected Association<BlockChainPersistentProperty> createAssociation() {
        // No property is turned into an association object.
        return null;
    }
}
