package modelClasses.requests;

public class ExportELDCanadaRequest {
}
