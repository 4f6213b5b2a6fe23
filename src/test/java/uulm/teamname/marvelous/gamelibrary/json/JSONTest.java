/*
 * Tests the JSON class, which turns message text into typed message objects and back, along with
 * the static config readers and ValidationUtility. Parsing tests feed hand-written text and check
 * the class and fields that come out. Failure tests expect an empty Optional, not an exception.
 * Round-trip tests build messages and events in code and pass them through assertRoundTrip, which
 * stringifies, parses and stringifies again. The shared configs are read once from the configs
 * folder, and the JSON instance is built with the character config.
 */
package uulm.teamname.marvelous.gamelibrary.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.NPC;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.gamelogic.GameInstance;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ErrorMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;
import uulm.teamname.marvelous.gamelibrary.messages.client.CharacterSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.HelloServerMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.PlayerReadyMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.ReconnectMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.RequestMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.ConfirmSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameStructureMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GeneralAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GoodbyeClientMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.HelloClientMessage;
import uulm.teamname.marvelous.gamelibrary.requests.CharacterRequest;
import uulm.teamname.marvelous.gamelibrary.requests.CustomRequest;
import uulm.teamname.marvelous.gamelibrary.requests.GameRequest;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestBuilder;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

class JSONTest {
    static final CharacterConfig characters = JSON.parseCharacterConfig(new File("configs/characters.json")).orElseThrow();
    static final PartyConfig party = JSON.parsePartyConfig(new File("configs/match.json")).orElseThrow();
    static final ScenarioConfig scenario = JSON.parseScenarioConfig(new File("configs/scenario.json")).orElseThrow();
    /**
     * JUnit makes a new test object for each test method, so each test gets its own JSON instance.
     */
    final JSON json = new JSON(characters);

    @Test
    void clientMessagesParseToTheirClasses() {
        HelloServerMessage hello = parse("{\"messageType\": \"HELLO_SERVER\", \"name\": \"alice\", \"deviceID\": \"laptop\"}", HelloServerMessage.class);
        assertEquals("alice", hello.name);
        assertEquals("laptop", hello.deviceID);
        // The role string in the text is expected to map to the RoleEnum constant with the same
        // name.
        PlayerReadyMessage ready = parse("{\"messageType\": \"PLAYER_READY\", \"startGame\": true, \"role\": \"KI\"}", PlayerReadyMessage.class);
        assertEquals(RoleEnum.KI, ready.role);
        // The selection flags are expected in text order, as Boolean objects.
        CharacterSelectionMessage selection = parse("{\"messageType\": \"CHARACTER_SELECTION\", \"characters\": [true, false]}", CharacterSelectionMessage.class);
        assertArrayEquals(new Boolean[] {true, false}, selection.characters);
        assertEquals(false, parse("{\"messageType\": \"RECONNECT\", \"reconnect\": false}", ReconnectMessage.class).reconnect);

        // One REQUESTS message carries four requests; the requestType of each picks the class it
        // is parsed into.
        RequestMessage requests = parse("{\"messageType\": \"REQUESTS\", \"messages\": ["
                + "{\"requestType\": \"UseInfinityStoneRequest\", \"originEntity\": {\"entityID\": \"P2\", \"ID\": 3},"
                + " \"targetEntity\": {\"entityID\": \"P1\", \"ID\": 1}, \"originField\": [3, 4], \"targetField\": [3, 5],"
                + " \"stoneType\": {\"entityID\": \"InfinityStones\", \"ID\": 4}},"
                + "{\"requestType\": \"MeleeAttackRequest\", \"originEntity\": {\"entityID\": \"P2\", \"ID\": 3},"
                + " \"targetEntity\": {\"entityID\": \"P1\", \"ID\": 1}, \"originField\": [3, 4], \"targetField\": [3, 5], \"value\": 12},"
                + "{\"requestType\": \"EndRoundRequest\"}, {\"requestType\": \"CustomRequest\"}]}", RequestMessage.class);
        // The stone is given as an entity ID of type InfinityStones. The test expects ID 4 to come
        // back as the time stone.
        CharacterRequest stone = (CharacterRequest) requests.messages[0];
        assertEquals(new EntityID(EntityType.P2, 3), stone.originEntity);
        assertEquals(new IntVector2(3, 5), stone.targetField);
        assertEquals(StoneType.TimeStone, stone.stoneType);
        assertEquals(12, ((CharacterRequest) requests.messages[1]).value);
        // EndRoundRequest has no character fields and is expected as a GameRequest; CustomRequest
        // gets its own class.
        assertInstanceOf(GameRequest.class, requests.messages[2]);
        assertInstanceOf(CustomRequest.class, requests.messages[3]);
    }

    @Test
    void textThatIsNoKnownMessageGivesNothing() {
        // The text is not JSON at all.
        assertEquals(Optional.empty(), json.parse("{not json"));
        // Valid JSON, but with an unknown messageType.
        assertEquals(Optional.empty(), json.parse("{\"messageType\": \"NO_SUCH_MESSAGE\"}"));
        // One request with an unknown requestType makes the whole message fail.
        assertEquals(Optional.empty(), json.parse("{\"messageType\": \"REQUESTS\", \"messages\": [{\"requestType\": \"Jump\"}]}"));
        // A field of the wrong shape, a string where an [x, y] array is expected, also fails the
        // whole message.
        assertEquals(Optional.empty(), json.parse("{\"messageType\": \"REQUESTS\", \"messages\": [{\"requestType\": \"MoveRequest\", \"originField\": \"here\"}]}"));
    }

    @Test
    void validationReportsEachViolation() {
        // deviceID stays unset and name is empty, and both are reported.
        HelloServerMessage hello = new HelloServerMessage();
        hello.name = "";
        // The violations come as one comma-separated string, here with deviceID before name.
        assertEquals(Optional.of("deviceID must not be empty, name must not be empty"), ValidationUtility.validate(hello));
        hello.name = "alice";
        hello.deviceID = "laptop";
        assertEquals(Optional.empty(), ValidationUtility.validate(hello));
        // The config files the tests load are expected to pass validation.
        assertEquals(Optional.empty(), ValidationUtility.validate(characters));
        assertEquals(Optional.empty(), ValidationUtility.validate(party));

        // A config with a single character falls below the minimum of 24.
        CharacterConfig few = new CharacterConfig();
        few.characters = new CharacterProperties[] {characters.characters[0]};
        assertEquals(Optional.of("characters has less than 24 characters"), ValidationUtility.validate(few));
    }

    @Test
    void configReadersGiveNothingForAMalformedFile() throws Exception {
        File broken = File.createTempFile("broken", ".json");
        // The text breaks off after the first key, so none of the three readers can parse it.
        Files.writeString(broken.toPath(), "{\"maxRounds\": ");
        assertEquals(Optional.empty(), JSON.parsePartyConfig(broken));
        assertEquals(Optional.empty(), JSON.parseCharacterConfig(broken));
        assertEquals(Optional.empty(), JSON.parseScenarioConfig(broken));
        // The good configs loaded above have 24 characters and a scenario array of length 10.
        assertEquals(24, characters.characters.length);
        assertEquals(10, scenario.scenario.length);
    }

    @Test
    void serverMessagesGoToTextAndBackEqual() {
        HelloClientMessage hello = new HelloClientMessage();
        hello.runningGame = true;
        GameAssignmentMessage assignment = new GameAssignmentMessage();
        assignment.gameID = "game";
        // item1 is the first of a pair of disjoint character sets of 12. It is reused for both
        // players below.
        assignment.characterSelection = characters.getDisjointSetsOfPropertiesOfSize(12).item1();
        GeneralAssignmentMessage general = new GeneralAssignmentMessage();
        general.gameID = "game";
        ConfirmSelectionMessage confirm = new ConfirmSelectionMessage();
        confirm.selectionComplete = true;
        GameStructureMessage structure = new GameStructureMessage();
        structure.assignment = ParticipantType.Spectator;
        structure.playerOneName = "one";
        structure.playerTwoName = "two";
        structure.playerOneCharacters = assignment.characterSelection;
        structure.playerTwoCharacters = assignment.characterSelection;
        structure.matchconfig = party;
        structure.scenarioconfig = scenario;
        ErrorMessage error = new ErrorMessage();
        error.message = "wrong";

        // GoodbyeClientMessage is sent with no field set.
        for (BasicMessage message : new BasicMessage[] {hello, assignment, general, confirm, structure, new GoodbyeClientMessage(), error}) {
            assertRoundTrip(message);
        }
    }

    @Test
    void eventsOfEveryClassGoToTextAndBackEqual() {
        // startGame supplies real game events first; hand-built events of the other event classes
        // are then added.
        GameInstance game = new GameInstance(party, characters, scenario);
        List<Event> events = new ArrayList<>(game.startGame(List.of(1, 2, 3, 4, 5, 6), List.of(7, 8, 9, 10, 11, 12)));
        EntityID p1 = new EntityID(EntityType.P1, 0);
        EntityID portal = new EntityID(EntityType.Portals, 1);
        IntVector2 field = new IntVector2(1, 2);
        // A free-form map serves as the custom event's content.
        HashMap<String, Object> content = new HashMap<>();
        content.put("answer", 42);
        // The spawned NPC holds a stone list. Equality leaves out the spawned entity, so only the
        // second text comparison in assertRoundTrip covers it.
        events.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(new NPC(new EntityID(EntityType.NPC, 2), field, 4,
                new ArrayList<>(List.of(StoneType.MindStone)))).buildEntityEvent());
        events.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(p1).withTargetField(field).withAmount(7).buildEntityEvent());
        events.add(new EventBuilder(EventType.UseInfinityStoneEvent).withOriginEntity(p1).withTargetEntity(p1)
                .withOriginField(field).withTargetField(field).withStoneType(StoneType.SoulStone).buildCharacterEvent());
        events.add(new EventBuilder(EventType.TeleportedEvent).withTeleportedEntity(p1).withOriginField(field)
                .withTargetField(field).withOriginPortal(portal).withTargetPortal(portal).buildTeleportedEvent());
        events.add(new EventBuilder(EventType.WinEvent).withPlayerWon(2).buildGameEvent());
        events.add(new EventBuilder(EventType.TimeoutWarningEvent).withMessage("hurry").withTimeLeft(5).buildGameEvent());
        events.add(new EventBuilder(EventType.CustomEvent).withTeamIdentifier("team").withCustomContent(content).buildCustomEvent());
        // The current game state event closes the list.
        events.add(game.getGameStateEvent());
        EventMessage message = new EventMessage();
        message.messages = events.toArray(new Event[0]);
        assertRoundTrip(message);

        // Requests round-trip as well: one character request with a stone and one bare game
        // request.
        RequestMessage requests = new RequestMessage();
        requests.messages = new Request[] {
                new RequestBuilder(RequestType.ExchangeInfinityStoneRequest).withOriginEntity(p1).withTargetEntity(p1)
                        .withOriginField(field).withTargetField(field).withStoneType(StoneType.PowerStone).buildCharacterRequest(),
                new RequestBuilder(RequestType.PauseStartRequest).buildGameRequest()};
        assertRoundTrip(requests);
    }

    /**
     * Fails the test if the text gives no message or one of another class; otherwise returns the
     * message cast to that class.
     */
    private <T extends BasicMessage> T parse(String text, Class<T> type) {
        return assertInstanceOf(type, json.parse(text).orElseThrow());
    }

    /**
     * The parsed message must equal the original, its text must be the same when stringified
     * again, and the text must begin with the messageType key.
     */
    private void assertRoundTrip(BasicMessage message) {
        String text = json.stringify(message).orElseThrow();
        BasicMessage parsed = json.parse(text).orElseThrow();
        assertEquals(message, parsed);
        // Equality leaves out some fields, such as a spawned entity; the text has them all
        assertEquals(text, json.stringify(parsed).orElseThrow());
        // messageType must be the first key in the text, written with no space after the colon.
        assertTrue(text.startsWith("{\"messageType\":\"" + message.messageType + "\""), text);
    }
}
