package org.syvatec.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Saves two assets on the network of application.properties, reads each back and asks for the
 * assets of one owner. The repository comes from the starter alone.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            AssetRepository repository = context.getBean(AssetRepository.class);
            repository.save(new Asset("asset1", "alice", 100));
            repository.save(new Asset("asset2", "bob", 250));
            System.out.println("findById(asset1): " + repository.findById("asset1"));
            System.out.println("findById(asset2): " + repository.findById("asset2"));
            System.out.println("findByOwner(bob): " + repository.findByOwner("bob"));
        }
    }
}
