package org.syvatec.data.blockchain.core.mapping;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.mapping.PersistentProperty;

/**
 * Property metadata for blockchain entities. It adds the stored field name to Spring Data's
 * PersistentProperty.
 */
public interface BlockChainPersistentProperty extends PersistentProperty<BlockChainPersistentProperty> {

    /**
     * Returns the name of the field to be used to store the property in a Blockchain document.
     */
    String getFieldName();

    /**
     * Enum singleton implementing a
     * {@link org.springframework.core.convert.converter.Converter} going from {@link BlockChainPersistentProperty} to
     * {@link String} producing the field name.
     *
     */
    enum PropertyToFieldNameConverter implements Converter<BlockChainPersistentProperty, String> {

        /**
         * Holds no state, so this one shared instance can be used wherever the converter is
         * needed.
         */
        INSTANCE;

        @Override
        public String convert(BlockChainPersistentProperty property) {
            return property.getFieldName();
        }
    }
}
