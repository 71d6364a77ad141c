/*
 * Empty Spring Boot application; its package is the root that is scanned for entities and
 * repositories.
 */
package cn.syvatec.gtc.starter.bc.config.sample;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SampleApplication {
}
