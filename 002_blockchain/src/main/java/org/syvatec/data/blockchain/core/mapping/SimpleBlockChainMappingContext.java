/*
 * Spring Data mapping context that builds a SimpleBlockChainPersistentEntity for each type it is
 * asked about and a SimpleBlockChainPersistentProperty for each property of those types. When
 * Spring has supplied an application context, that context is passed on to every entity created
 * afterwards.
 */
package org.syvatec.data.blockchain.core.mapping;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

import org.syvatec.data.blockchain.core.entity.SimpleBlockChainPersistentEntity;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.mapping.context.AbstractMappingContext;
import org.springframework.data.mapping.model.SimpleTypeHolder;
import org.springframework.data.util.TypeInformation;

public class SimpleBlockChainMappingContext extends AbstractMappingContext<SimpleBlockChainPersistentEntity<?>, BlockChainPersistentProperty>
        implements ApplicationContextAware {
    /**
     * Stays null until setApplicationContext runs, for example when this class is not managed by
     * Spring.
     */
    private ApplicationContext context;

    /*
     * (non-Javadoc)
     * @see org.springframework.data.mapping.context.AbstractMappingContext
     * #createPersistentEntity(org.springframework.data.util.TypeInformation)
     */
    @Override
    protected <T> SimpleBlockChainPersistentEntity<?> createPersistentEntity(TypeInformation<T> typeInformation){
        SimpleBlockChainPersistentEntity<T> persistentEntity =
                new SimpleBlockChainPersistentEntity<>(typeInformation);
        // Entities created while no context has been set are left without one.
        if (context != null) {
            persistentEntity.setApplicationContext(context);
        }
        return persistentEntity;
    }

    @Override
    protected SimpleBlockChainPersistentProperty createPersistentProperty(Field field, PropertyDescriptor descriptor,
                                                                          SimpleBlockChainPersistentEntity<?> owner, SimpleTypeHolder simpleTypeHolder) {

        // The field, descriptor, owning entity and simple type holder are passed through
        // unchanged.
        return new SimpleBlockChainPersistentProperty(field, descriptor, owner, simpleTypeHolder);
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.context.ApplicationContextAware
     * #setApplicationContext(org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }
}
