package uulm.teamname.marvelous.gamelibrary.requests;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.StringJoiner;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;

/**
 * Implementation of the builder pattern for {@link Request}s. 
 */
public class RequestBuilder {
    /**
     * The type of the request.
     */
    private RequestType type;
    /**
     * The target entity of a request.
     */
    private EntityID targetEntity;
    /**
     * The target field of a request.
     */
    private IntVector2 targetField;

    /**
     * The value of the request.
     */
    private Integer value;

    /**
     * The origin entity of a request.
     */
    private EntityID originEntity;

    /**
     * The origin field of a request.
     */
    private IntVector2 originField;

    /**
     * The stone type of the request.
     */
    private StoneType stoneType;

    /**
     * The identifier for the team.
     */
    private String teamIdentifier;

    /**
     * The custom content of the team request.
     */
    private Map<String, Object> customContent;

    /**
     * Creates a new RequestBuilder instance.
     *
     * @param requestType What kind of request to create.
     */
    public RequestBuilder(RequestType requestType) {
        // Every other field starts as null, so a request built without any setter carries only
        // this type.
        this.type = requestType;
    }

    /**
     * Set the type of the request. The type should not be changed by client code.
     *
     * @param type The type.
     * @return This instance
     * @deprecated Client code should not change the request type
     */
    @Deprecated
    public RequestBuilder withType(RequestType type) {
        // Overrides the type passed to the constructor; every later build call uses the new value.
        this.type = type;
        return this;
    }

    /**
     * Set the target entity value which is affected by the request.
     *
     * @param targetEntity The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withTargetEntity(EntityID targetEntity) {
        this.targetEntity = targetEntity;
        return this;
    }

    /**
     * Set the target field which is affected by the request.
     *
     * @param targetField The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withTargetField(IntVector2 targetField) {
        this.targetField = targetField;
        return this;
    }

    /**
     * Set the value of the request.
     *
     * @param value The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withValue(Integer value) {
        this.value = value;
        return this;
    }

    /**
     * Set the origin entity which created the request.
     *
     * @param originEntity The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withOriginEntity(EntityID originEntity) {
        this.originEntity = originEntity;
        return this;
    }

    /**
     * Set the origin field.
     *
     * @param originField The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withOriginField(IntVector2 originField) {
        this.originField = originField;
        return this;
    }

    /**
     * Set the stone type.
     *
     * @param stoneType The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withStoneType(StoneType stoneType) {
        this.stoneType = stoneType;
        return this;
    }

    /**
     * Set the team identifier.
     *
     * @param teamIdentifier The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withTeamIdentifier(String teamIdentifier) {
        this.teamIdentifier = teamIdentifier;
        return this;
    }

    /**
     * Set the custom content.
     *
     * @param customContent The value, possibly null.
     * @return This instance.
     */
    public RequestBuilder withCustomContent(Map<String, Object> customContent) {
        // Only the reference is stored, so later changes to the caller's map are seen by this
        // builder.
        this.customContent = customContent;
        return this;
    }

    /**
     * Creates a {@link GameRequest} carrying only the type set in this builder.
     *
     * @return A new GameRequest instance.
     */
    public GameRequest buildGameRequest() throws IllegalStateException {
        // Ignores every other value set on the builder; only the type is carried over.
        GameRequest gameRequest = new GameRequest();
        gameRequest.type = type;
        return gameRequest;
    }

    /**
     * Creates a new CharacterRequest from the given values guaranteeing only the {@link CharacterRequest} members are
     * initialized.
     *
     * @return A new CharacterRequest filled with all set values.
     */
    public CharacterRequest buildCharacterRequest() throws IllegalStateException {
        // The team identifier and custom content are never copied here, so a CharacterRequest
        // never carries them even when they were set.
        CharacterRequest characterRequest = new CharacterRequest();
        characterRequest.type = type;
        characterRequest.originEntity = originEntity;
        characterRequest.originField = originField;
        characterRequest.targetEntity = targetEntity;
        characterRequest.targetField = targetField;
        characterRequest.value = value;
        characterRequest.stoneType = stoneType;
        return characterRequest;
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner("\n");
        joiner.add("RequestBuilder(all) {");
        // Reflection reads every declared field, so fields added later appear here automatically;
        // a field that cannot be read is skipped without a line of its own.
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                joiner.add(field.getName() + " = " + field.get(this));
            } catch (IllegalAccessException ignored) {

            }
        }
        joiner.add("}");
        return joiner.toString();
    }

    /**
     * Like toString, but leaves out unset fields; a builder with only a type prints just the
     * header, the type and the closing brace.
     */
    public String notNullToString() {
        StringJoiner joiner = new StringJoiner("\n");
        joiner.add("RequestBuilder(non-null) {");
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                Object value = field.get(this);
                if (value != null)
                    joiner.add(field.getName() + " = " + value);
            } catch (IllegalAccessException ignored) {

            }
        }
        joiner.add("}");
        return joiner.toString();
    }
}
