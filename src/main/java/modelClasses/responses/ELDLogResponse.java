package modelClasses.responses;

public class ELDLogResponse {
}
