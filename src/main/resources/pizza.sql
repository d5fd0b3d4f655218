-- Schéma de la base pizza (Apache Derby), lu des requêtes du paquet db
CREATE TABLE Client (
    cliId INT NOT NULL PRIMARY KEY,
    cliNom VARCHAR(50) NOT NULL,
    cliEmail VARCHAR(100) NOT NULL,
    cliAdresse VARCHAR(200)
);

CREATE TABLE Pizza (
    pId INT NOT NULL PRIMARY KEY,
    pNom VARCHAR(50) NOT NULL
);

CREATE TABLE Garniture (
    gId INT NOT NULL PRIMARY KEY,
    gNom VARCHAR(50) NOT NULL,
    gPrix DECIMAL(5, 2) NOT NULL
);

CREATE TABLE Contient (
    cPizza INT NOT NULL REFERENCES Pizza(pId),
    cGar INT NOT NULL REFERENCES Garniture(gId),
    PRIMARY KEY (cPizza, cGar)
);

CREATE TABLE Commande (
    comId INT NOT NULL PRIMARY KEY,
    comDate DATE NOT NULL,
    comClient INT NOT NULL REFERENCES Client(cliId),
    comEnAttente CHAR(1) NOT NULL
);

CREATE TABLE PizzaCommande (
    pcNumCom INT NOT NULL REFERENCES Commande(comId),
    pcNum INT NOT NULL,
    pcNom VARCHAR(50) NOT NULL,
    pcPrix DECIMAL(7, 2) NOT NULL,
    pcQuant INT NOT NULL,
    PRIMARY KEY (pcNumCom, pcNum)
);

CREATE TABLE PizzaCommandeGarniture (
    pcgNumCom INT NOT NULL,
    pcgNum INT NOT NULL,
    pcgGar INT NOT NULL REFERENCES Garniture(gId),
    PRIMARY KEY (pcgNumCom, pcgNum, pcgGar),
    FOREIGN KEY (pcgNumCom, pcgNum) REFERENCES PizzaCommande(pcNumCom, pcNum)
);

CREATE TABLE Sequences (
    id VARCHAR(20) NOT NULL PRIMARY KEY,
    valeur INT NOT NULL
);

INSERT INTO Sequences VALUES ('Client', 0), ('Commande', 0), ('PizzaCommande', 0);

-- La carte
INSERT INTO Garniture VALUES
    (1, 'Tomate', 0.5), (2, 'Mozzarella', 1), (3, 'Jambon', 1.5),
    (4, 'Champignons', 1), (5, 'Olives', 0.5), (6, 'Anchois', 1.5);

INSERT INTO Pizza VALUES (1, 'Margherita'), (2, 'Prosciutto'), (3, 'Napoli');

INSERT INTO Contient VALUES
    (1, 1), (1, 2),
    (2, 1), (2, 2), (2, 3), (2, 4),
    (3, 1), (3, 2), (3, 5), (3, 6);
