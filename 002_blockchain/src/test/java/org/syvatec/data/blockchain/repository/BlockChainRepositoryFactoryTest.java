/*
 * No platform is reached: each call stores its command in cmd and returns answer. The tests cover
 * how a declared method becomes a command (name, invoke mode, coordinates from User's @ChainCode,
 * arguments as text). They also cover how the answer text becomes the declared return type, and
 * which methods, arguments and repository declarations the factory refuses.
 */
package org.syvatec.data.blockchain.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.syvatec.data.blockchain.core.BlockChainTemplate;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.syvatec.data.blockchain.sample.User;

/**
 * Repositories from BlockChainRepositoryFactory over a template that records each command and
 * gives a set answer.
 */
public class BlockChainRepositoryFactoryTest {

    /**
     * Extra methods beyond the base repository, one for each return shape: plain text, a number,
     * one entity, an entity list, a number collection and a map.
     */
    interface AnswerRepository extends BlockChainRepository<User, String> {
        String name(String id, User user, Integer count);

        Long count();

        User one();

        List<User> all();

        Collection<Integer> numbers();

        Map<String, Integer> totals();
    }

    interface LongIdRepository extends BlockChainRepository<User, Long> {
    }

    interface DateIdRepository extends BlockChainRepository<User, Date> {
    }

    interface QueryDslRepository extends BlockChainRepository<User, String>, QueryDslPredicateExecutor<User> {
    }

    /**
     * The fields are package-visible, so a test sets answer before a call and reads cmd after it.
     */
    static class RecordingTemplate extends BlockChainTemplate {
        OperationCmd cmd;
        String answer;

        RecordingTemplate() {
            super(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));
        }

        @Override
        public String execute(OperationCmd cmd, Class<?> entityClass) {
            this.cmd = cmd;
            return answer;
        }
    }

    private final RecordingTemplate template = new RecordingTemplate();
    /**
     * JUnit creates a new instance for each test, so cmd and answer never leak from one test into
     * another.
     */
    private final AnswerRepository repository = new BlockChainRepositoryFactory(template).getRepository(AnswerRepository.class);

    @Test
    public void derivedMethodIsInvokedWithItsParameters() {
        template.answer = "ann";
        assertEquals("ann", repository.name("1", null, 3));
        assertEquals("name", template.cmd.getMethod());
        // The derived method goes out as an invoke command, not as a query.
        assertEquals("invoke", template.cmd.getCmdMode());
        // Channel, chaincode and version come from User's @ChainCode, not from the repository
        // interface.
        assertEquals(Arrays.asList("mychannel", "usercc", "1.0"),
                Arrays.asList(template.cmd.getChannelId(), template.cmd.getChainCodeId(), template.cmd.getVersion()));
        // Arguments keep their order and become text: "1" stays as it is, the null User becomes
        // "", and Integer 3 becomes "3".
        assertEquals(Arrays.asList("1", "", "3"), template.cmd.getArgs());
    }

    @Test
    public void answerBecomesTheDeclaredReturnType() {
        template.answer = "42";
        // "42" is parsed into the Long that count declares.
        assertEquals(Long.valueOf(42), repository.count());
        template.answer = "{\"id\":\"1\",\"name\":\"ann\",\"age\":\"30\"}";
        // The age given as the quoted text "30" becomes the Long 30 on the mapped User.
        assertEquals(Long.valueOf(30), repository.one().age);
        template.answer = "[{\"id\":\"1\",\"name\":\"ann\"},{\"id\":\"2\",\"name\":\"bob\"}]";
        // A JSON array becomes a List of User, and element 1 is bob.
        assertEquals("bob", repository.all().get(1).name);
        template.answer = "[1,2]";
        assertEquals(Arrays.asList(1, 2), repository.numbers());
        template.answer = "{\"a\":1}";
        assertEquals(Collections.singletonMap("a", 1), repository.totals());
        template.answer = "";
        // An empty answer maps to null for a single-entity return type instead of failing.
        assertNull(repository.one());
    }

    @Test
    public void emptyMethodsAndArgumentsAreRefused() {
        // invoke and query can be called directly on any BlockChainRepository; an empty method
        // name, a null argument list and an empty query argument list are each refused.
        for (Runnable call : Arrays.<Runnable>asList(() -> repository.invoke("", Arrays.asList("1")),
                () -> repository.invoke("save", null), () -> repository.query("findById", Collections.emptyList()))) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void onlyStringIdsAndNoQueryDslAreAccepted() {
        BlockChainRepositoryFactory factory = new BlockChainRepositoryFactory(template);
        Map<Class<?>, String> refusals = new HashMap<>();
        // The refusals come at getRepository time from the declaration alone: Long and Date ids
        // fail with different messages, and a QueryDsl interface fails even though its id is a
        // String.
        refusals.put(LongIdRepository.class, "Unsupported ID must String type");
        refusals.put(DateIdRepository.class, "Unsupported ID type class java.util.Date");
        refusals.put(QueryDslRepository.class, "QueryDsl Support has not been implemented yet.");
        refusals.forEach((type, message) -> {
            try {
                factory.getRepository(type);
                // The type name passed to fail shows which declaration was wrongly accepted.
                fail(type.getSimpleName());
            } catch (IllegalArgumentException e) {
                assertEquals(message, e.getMessage());
            }
        });
    }
}
