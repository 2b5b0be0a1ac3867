/*
 * Tests SyncInteractor.sync against a dynamic proxy of RestBackendApi. The proxy logs every call
 * as a string in calls and answers from answers by method name. Each test starts from a repository
 * holding account "me" with token "token", seeds facts and answers, runs one sync, then checks the
 * logged reads or writes and what the repository holds afterwards. Unanswered reads get an empty
 * medium, so sync proceeds as if the backend had nothing new.
 */
package caltavel.notes.sync;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.BookFactsMedium;
import caltavel.notes.backend.media.NoteFactsMedium;
import caltavel.notes.backend.media.UserBookFactsMedium;
import caltavel.notes.backend.media.UserFactsMedium;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.NoteFact;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.data.UserFact;
import caltavel.notes.exceptions.NotFoundException;
import caltavel.notes.util.SyncException;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static caltavel.notes.sync.SyncTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * SyncInteractor's rules, against a backend that answers what each test gives it and records the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncInteractorTest {

    /**
     * A fresh repository is opened before each test and closed after it.
     */
    DatabaseRepository repository;
    /** "method uuid since" for reads, "method uuid body" for writes. */
    final List<String> calls = new ArrayList<>();
    /** By method name: the medium to answer, or the exception to throw. */
    final Map<String, Object> answers = new HashMap<>();
    /**
     * The handler takes the last two arguments as the uuid and either the since-version or the
     * body, whatever the method's leading parameters are.
     */
    final RestBackendApi api = (RestBackendApi) Proxy.newProxyInstance(RestBackendApi.class.getClassLoader(),
            new Class<?>[] { RestBackendApi.class }, (proxy, method, args) -> {
                Object last = args[args.length - 1];
                // A Long last argument is logged as is, and anything else as Gson JSON. For
                // example, a user read since version 11 logs "readUserFacts me 11", and a write
                // logs its body with "_action" as text.
                calls.add(method.getName() + " " + args[args.length - 2] + " " + (last instanceof Long ? last : new Gson().toJson(last)));
                Object answer = answers.get(method.getName());
                // A stored exception is thrown from the call, so SyncInteractor sees it exactly as
                // if the backend had failed.
                if (answer instanceof Exception) throw (Exception) answer;
                // An unanswered read returns a new instance of its declared return type through
                // the no-argument constructor, not null; writes return the stored answer, or null
                // if there is none.
                return answer != null || !method.getName().startsWith("read") ? answer : method.getReturnType().newInstance();
            });

    @Before
    public void openRepository() {
        repository = new DatabaseRepository(RuntimeEnvironment.getApplication());
        // The last argument is the account's _sync value, which notFoundAccountIsResetToLocalOnly
        // expects to fall to 0.
        repository.writeAccount("me", "me@example.com", "token", 1);
    }

    @After
    public void closeRepository() {
        repository.close();
    }

    /**
     * Keeps only the read calls, in the order they were made.
     */
    List<String> reads() {
        List<String> result = new ArrayList<>();
        for (String call : calls) if (call.startsWith("read")) result.add(call);
        return result;
    }

    @Test
    public void downloadsSinceTheLatestSyncedVersionOfEachKind() throws Exception {
        // Each kind has a fact with _sync 1, and users and notes also have a newer one with _sync
        // 0. The reads asked for use the highest synced version, so users are read since 11 (not
        // 21) and notes since 14 (not 24).
        repository.writeUserFact(json(UserFact.class, "{_actor:me,_action:0,_version:11,_uuid:me,name:Me,_sync:1}"));
        repository.writeUserFact(json(UserFact.class, "{_actor:me,_action:0,_version:21,_uuid:me,name:Me2,_sync:0}"));
        repository.writeUserBookFact(json(UserBookFact.class, "{_actor:me,_action:0,_version:12,userUuid:me,bookUuid:b,_sync:1}"));
        repository.writeBookFact(json(BookFact.class, "{_actor:me,_action:0,_version:13,_uuid:b,name:Book,_sync:1}"));
        repository.writeNoteFact(json(NoteFact.class, "{_actor:me,_action:0,_version:14,_uuid:n,bookUuid:b,text:t,_sync:1}"));
        repository.writeNoteFact(json(NoteFact.class, "{_actor:me,_action:0,_version:24,_uuid:n,bookUuid:b,text:u,_sync:0}"));

        // The unsynced user and note facts are also written up during this sync, but reads()
        // leaves those write calls out of the comparison.
        new SyncInteractor(repository, api).sync("me");

        // the owners of each book are read whole; the account itself is among them
        assertEquals(Arrays.asList("readUserFacts me 11", "readUserBookFactsByUser me 12", "readUserBookFactsByBook b 0",
                "readUserFacts me 11", "readBookFacts b 13", "readNoteFactsByBook b 14"), reads());
    }

    @Test
    public void notFoundAccountIsResetToLocalOnly() throws Exception {
        repository.writeUser("me", "me", "Me");
        // Every user-fact upload fails with NotFoundException, so sync is expected to end in
        // SyncException.
        answers.put("writeUserFacts", new NotFoundException(null));
        try {
            new SyncInteractor(repository, api).sync("me");
            fail();
        }
        catch (SyncException expected) {
            // The account drops to _sync 0, becoming local-only, while its token is kept.
            assertEquals(0, repository.readAccount("me")._sync);
            assertEquals("token", repository.readAccount("me").token);
        }
    }

    @Test
    public void actionsTravelAsAssertAndRetract() throws Exception {
        repository.writeUser("me", "me", "Me");
        repository.writeBook("me", "b", "Book");
        repository.addUserBook("me", "me", "b");
        // A local fact with _action 1 is a retraction of note n; it is expected to travel as
        // "retract", while the other local facts travel as "assert".
        repository.writeNoteFact(json(NoteFact.class, "{_actor:me,_action:1,_version:5,_uuid:n,bookUuid:b,text:gone,_sync:0}"));
        // v is one millisecond past the current clock, and %1$d puts the same v into every
        // answered fact.
        long v = System.currentTimeMillis() + 1;
        answers.put("readUserFacts", json(UserFactsMedium.class, "{users:[{_actor:x,_action:assert,_version:%1$d,_uuid:me,name:Renamed}]}", v));
        answers.put("readUserBookFactsByUser", json(UserBookFactsMedium.class,
                "{userBooks:[{_actor:x,_action:assert,_version:%1$d,userUuid:me,bookUuid:b},{_actor:x,_action:assert,_version:%1$d,userUuid:me,bookUuid:c}]}", v));
        answers.put("readBookFacts", json(BookFactsMedium.class, "{books:[{_actor:x,_action:retract,_version:%1$d,_uuid:b,name:Book}]}", v));
        answers.put("readNoteFactsByBook", json(NoteFactsMedium.class, "{notes:[{_actor:x,_action:assert,_version:%1$d,_uuid:m,bookUuid:b,text:there}]}", v));

        new SyncInteractor(repository, api).sync("me");

        for (String call : calls) {
            if (call.startsWith("write")) {
                // Every non-note write must carry only "assert", and every note write only
                // "retract".
                assertEquals(call, !call.startsWith("writeNote"), call.contains("\"_action\":\"assert\""));
                assertEquals(call, call.startsWith("writeNote"), call.contains("\"_action\":\"retract\""));
            }
        }
        // Four writes, one per kind: the user, user-book, book and note facts.
        assertEquals(4, calls.size() - reads().size());
        assertEquals("Renamed", repository.readUser("me").name);
        // Two user-books: b, held locally and confirmed remotely, and c, which arrives only from
        // the backend.
        assertEquals(2, repository.readUserBooksByUser("me").length);
        // The remote retraction of book b removes it, yet note m under b is still stored, and the
        // local retraction of n removes that note.
        assertNull(repository.readBook("b"));
        assertEquals("there", repository.readNotesByBook("b")[0].text);
        assertNull(repository.readNote("n"));
    }
}
